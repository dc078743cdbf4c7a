/*
 * Pairs a dictionary entry with a mutable checked flag, initially false.
 */
package acr.browser.lightning.dictionary

import acr.browser.lightning.database.translation_dictionary.DictionaryEntry

data class DictionaryData(val dictionaryEntry:DictionaryEntry, var isChecked:Boolean = false)
