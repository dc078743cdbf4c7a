/*
 * Declares access to the dictionary and native language settings and to the selectable locales,
 * with text search.
 */
package acr.browser.lightning.dictionary

import java.util.Locale

interface LanguageRepository {
    var currentDictionaryLanguage: String
    val nativeLanguage: String
    val nativeLanguageDisplay: String
    fun setNativeLanguage(locale: Locale)
    val languages: List<Locale>
    fun findLanguages(text: String):List<Locale>
}
