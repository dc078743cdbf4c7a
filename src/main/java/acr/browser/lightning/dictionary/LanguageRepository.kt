package acr.browser.lightning.dictionary

import java.util.Locale

/**
 * Reads and writes dictionary and native language settings and looks up locales.
 */
interface LanguageRepository {
    fun getCurrentDictionaryLanguage():String
    fun setCurrentDictionaryLanguage(language: String)
    fun getNativeLanguage():String
    fun getNativeLanguageDisplay():String
    fun setNativeLanguage(locale: Locale)
    fun getLanguages(): List<Locale>
    fun findLanguages(text: String):List<Locale>
}
