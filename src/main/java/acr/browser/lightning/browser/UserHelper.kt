/*
 * Keeps three one-time flags in a private preferences file: each isNeed check reads its flag with
 * a default of true, so a fresh install reports every step as needed, and the matching complete
 * call stores false; nothing here sets a flag back to true.
 */
package acr.browser.lightning.browser

import android.content.Context
import android.content.Context.MODE_PRIVATE

object UserHelper {

    /**
     * All six methods open this file, so renaming it makes every check return true again.
     */
    private const val SP_NAME = "TutorialHelper"
    private const val KEY_NEED_HELLO_TUTORIAL = "need_hello"
    private const val KEY_NEED_DICTIONARY_TUTORIAL = "need_dictionary"
    private const val KEY_NEED_COPY_BOOKS = "need_copy_books"

    fun isNeedHelloTutorial(context: Context): Boolean {
        val sp = context.getSharedPreferences(SP_NAME, MODE_PRIVATE)
        return sp.getBoolean(KEY_NEED_HELLO_TUTORIAL, true)
    }

    fun completeHelloTutorial(context: Context) {
        val sp = context.getSharedPreferences(SP_NAME, MODE_PRIVATE)
        // apply writes to disk in the background, but the in-memory value changes at once, so a
        // following isNeedHelloTutorial call sees false.
        sp.edit().putBoolean(KEY_NEED_HELLO_TUTORIAL, false).apply()
    }

    fun isNeedDictionaryTutorial(context: Context): Boolean {
        val sp = context.getSharedPreferences(SP_NAME, MODE_PRIVATE)
        return sp.getBoolean(KEY_NEED_DICTIONARY_TUTORIAL, true)
    }

    fun completeDictionaryTutorial(context: Context) {
        val sp = context.getSharedPreferences(SP_NAME, MODE_PRIVATE)
        sp.edit().putBoolean(KEY_NEED_DICTIONARY_TUTORIAL, false).apply()
    }

    fun isNeedCopyBooks(context: Context): Boolean {
        val sp = context.getSharedPreferences(SP_NAME, MODE_PRIVATE)
        return sp.getBoolean(KEY_NEED_COPY_BOOKS, true)
    }

    fun completeCopyBooks(context: Context) {
        val sp = context.getSharedPreferences(SP_NAME, MODE_PRIVATE)
        sp.edit().putBoolean(KEY_NEED_COPY_BOOKS, false).apply()
    }
}
