/*
 * Implements LanguageRepository by keeping the dictionary and native language choices in
 * UserPreferences and building the language list from the locales the JVM reports. Native language
 * reads fall back to the default locale when nothing is stored.
 */
package acr.browser.lightning.dictionary

import acr.browser.lightning.preference.UserPreferences

import android.app.Application

import java.util.Locale

import javax.inject.Inject

class LanguageModel @Inject constructor(private val userPreferences: UserPreferences, app:Application): LanguageRepository {

    override var currentDictionaryLanguage: String
        get() = userPreferences.currentDictionaryLanguage
        set(language) {
            userPreferences.currentDictionaryLanguage = language
        }

    override val nativeLanguage: String get() = userPreferences.nativeLanguage ?: Locale.getDefault().language

    override val nativeLanguageDisplay: String get() = userPreferences.nativeLanguageDisplay ?: Locale.getDefault().displayLanguage

    /**
     * Writes the code and the display name together, so the two getters stay in step.
     */
    override fun setNativeLanguage(locale: Locale) {
        userPreferences.nativeLanguage = locale.language
        userPreferences.nativeLanguageDisplay = locale.displayLanguage
    }

    override val languages: List<Locale> get() {
        // keep only the first locale for each display language
        val displayNames = mutableSetOf<String>()
        val specificLanguages = mutableListOf<Locale>()
        Locale.getAvailableLocales().toList().forEach { locale ->
            if (displayNames.add(locale.displayLanguage)) {
                specificLanguages.add(locale)
            }
        }
        return specificLanguages
    }

    override fun findLanguages(text: String): List<Locale> {
        // Matching is a case-sensitive substring test, so "eng" does not match "English", and the
        // list is rebuilt on every call.
        return languages.filter { it.displayLanguage.contains(text) }
    }
}
