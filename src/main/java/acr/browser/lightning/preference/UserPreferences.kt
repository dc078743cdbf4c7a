package acr.browser.lightning.preference

import android.content.Context
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The user's settings, kept in SharedPreferences.
 */
@Singleton
class UserPreferences @Inject constructor(context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /** The language the dictionary lists; "" means all languages. */
    var currentDictionaryLanguage: String
        get() = preferences.getString(CURRENT_DICTIONARY_LANGUAGE, "") ?: ""
        set(value) = preferences.edit().putString(CURRENT_DICTIONARY_LANGUAGE, value).apply()

    /** The native language's code; null until saved. */
    var nativeLanguage: String?
        get() = preferences.getString(NATIVE_LANGUAGE, null)
        set(value) = preferences.edit().putString(NATIVE_LANGUAGE, value).apply()

    /** The native language's display name; null until saved. */
    var nativeLanguageDisplay: String?
        get() = preferences.getString(NATIVE_LANGUAGE_DISPLAY, null)
        set(value) = preferences.edit().putString(NATIVE_LANGUAGE_DISPLAY, value).apply()

    companion object {
        private const val PREFERENCES = "settings"
        private const val CURRENT_DICTIONARY_LANGUAGE = "currentDictionaryLanguage"
        private const val NATIVE_LANGUAGE = "nativeLanguage"
        private const val NATIVE_LANGUAGE_DISPLAY = "nativeLanguageDisplay"
    }
}
