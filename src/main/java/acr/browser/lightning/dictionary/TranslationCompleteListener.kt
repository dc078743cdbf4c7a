/*
 * Writes translation results into the watcher's translation field and blanks it on a null result;
 * the start and error callbacks do nothing.
 */
package acr.browser.lightning.dictionary

import acr.browser.lightning.utils.TranslateUtils

class TranslationCompleteListener(private val watcher: TranslationTextWatcher) : TranslateUtils.OnTranslationCompleteListener {
    override fun onStartTranslation() {

    }

    /**
     * Defers to the interface's default for the variant that also carries the source word.
     */
    override fun onCompleted(word: String, text: String?, languageFrom: String) {
        super.onCompleted(word, text, languageFrom)
    }

    override fun onCompleted(text: String?, languageFrom: String) {
        if (text == null) {
            watcher.etTranslation.setText("")
        } else {
            watcher.etTranslation.setText(text)
        }
    }

    override fun onError(e: Exception) {

    }
}
