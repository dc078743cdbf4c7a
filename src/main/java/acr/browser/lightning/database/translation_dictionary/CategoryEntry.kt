/*
 * Immutable category record with an optional id, optional previous-category id, optional
 * next-category ids, language and creation time in milliseconds.
 */
package acr.browser.lightning.database.translation_dictionary

data class CategoryEntry(val id: Long? = null, val name: String, val isRoot: Boolean,
                         val prevCategoryId: Long?,
                         val nextCategoryIds: List<Long>?,
                         val language: String,
                         val createdTimeMillis: Long)
