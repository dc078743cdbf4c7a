/*
 * Pairs a category entry with a mutable list of further entries, empty by default.
 */
package acr.browser.lightning.database.translation_dictionary

data class CategoryExt(val categoryEntry: CategoryEntry, val nextCategoryList: MutableList<CategoryEntry> = mutableListOf())
