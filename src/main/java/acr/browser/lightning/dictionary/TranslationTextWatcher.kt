/*
 * After every edit, translates the watched field's text into the dialog's native language and
 * shows the result in etTranslation through a new completion listener.
 */
package acr.browser.lightning.dictionary

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class TranslationTextWatcher(private val dialog: AddCustomWordDialog, internal val etTranslation: EditText) : TextWatcher {
    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
    }

    override fun afterTextChanged(editable: Editable?) {
        // Set before translate so that the result is delivered to this watcher's field.
        dialog.translateUtils.setOnTranslationCompleteListener(TranslationCompleteListener(this))
        dialog.translateUtils.translate(editable.toString(), dialog.languageModel.nativeLanguage)
    }

}
