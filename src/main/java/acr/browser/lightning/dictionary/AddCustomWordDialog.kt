/*
 * Builds a dialog for adding a word and its translation to the dictionary of one language, and
 * fills in the translation automatically as the source word is typed. The header shows a flag and
 * a language name derived from the language code. The two input fields restyle themselves when
 * they gain or lose focus. Each text change sends the word to TranslateUtils together with the
 * LanguageModel's native language, and the result is written into the translation field. The add
 * button checks both fields and passes them, with the language, to the OnDialogButtonClick
 * listener, which the caller sets before showing; closing is left to the caller through
 * dismissDialog.
 */
package acr.browser.lightning.dictionary

import acr.browser.lightning.R
import acr.browser.lightning.utils.TranslateUtils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.blongho.country_data.World
import com.yandex.metrica.YandexMetrica

import java.util.Locale

/**
 * An empty language selects the general header (world flag and "General"). Otherwise it is treated
 * as a locale code for the flag and the display name, and it is forwarded unchanged to
 * onAddWordClick.
 */
class AddCustomWordDialog(
    val activity: Activity,
    val languageModel: LanguageModel,
    language: String
) {

    /**
     * Assigned in init before the text watcher is attached, so every afterTextChanged call finds
     * it initialised.
     */
    internal var translateUtils: TranslateUtils
    private val mDialog: Dialog = Dialog(activity)
    private var mOnDialogButtonClick: OnDialogButtonClick? = null

    init {
        mDialog.setContentView(R.layout.dialog_add_custom_word)
        mDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        mDialog.setCancelable(true)
        val ivHeaderFlag: ImageView = mDialog.findViewById(R.id.iv_header_flag)
        val tvHeaderLanguage: TextView = mDialog.findViewById(R.id.tv_header_language)
        val tvHeaderWordToTranslate: TextView =
            mDialog.findViewById(R.id.tv_header_word_to_translate)
        val tvHeaderWordTranslation: TextView =
            mDialog.findViewById(R.id.tv_header_word_translation)
        val etWordToTranslate: EditText = mDialog.findViewById(R.id.et_word_to_translate)
        val etTranslation: EditText = mDialog.findViewById(R.id.et_translation)
        val tvAddWord: TextView = mDialog.findViewById(R.id.tv_add_word)
        val ivClose: ImageView = mDialog.findViewById(R.id.iv_close)

        // World is initialised with the activity before any of the flag lookups below.
        World.init(activity)
        if (language.isEmpty()) {
            ivHeaderFlag.setImageResource(World.getWorldFlag())
            tvHeaderLanguage.text = "General"
        } else {
            ivHeaderFlag.setImageResource(World.getFlagOf(language))
            // displayLanguage is given in the device's default locale; for example, "de" yields
            // "German" on an English-language device.
            tvHeaderLanguage.text = Locale(language).displayLanguage
        }

        // Focus and the keyboard are requested on the main looper 300 ms later, after construction
        // has returned.
        Handler(Looper.getMainLooper()).postDelayed({
            etWordToTranslate.requestFocus()
            val inputMethodManager =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            inputMethodManager?.toggleSoftInput(
                InputMethodManager.SHOW_FORCED,
                InputMethodManager.SHOW_IMPLICIT
            )
        }, 300L)
        etWordToTranslate.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    etWordToTranslate.background =
                        ContextCompat.getDrawable(activity, R.drawable.custom_background_et)
                    tvHeaderWordToTranslate.setTextColor(activity.resources.getColor(R.color.color_text_active))
                } else {
                    etWordToTranslate.background = ContextCompat.getDrawable(activity, R.drawable.custom_background_inactive_et)
                    tvHeaderWordToTranslate.setTextColor(activity.resources.getColor(R.color.color_text_inactive))
                }
            }

        translateUtils = TranslateUtils()
        etWordToTranslate.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Every edit replaces the completion listener and starts a translation of the whole
            // current text. Whatever onCompleted delivers overwrites the translation field, and a
            // null result clears it. The start and error callbacks do nothing, so a failed
            // translation leaves the field as it was.
            override fun afterTextChanged(s: Editable?) {
                translateUtils.setOnTranslationCompleteListener(object :
                    TranslateUtils.OnTranslationCompleteListener {
                    override fun onStartTranslation() {}

                    override fun onCompleted(translatedText: String?, languageFrom: String) {
                        etTranslation.setText(translatedText ?: "")
                    }

                    override fun onError(e: Exception) {}
                })
                translateUtils.translate(
                    s.toString(),
                    languageModel.nativeLanguage
                )
            }
        })
        etTranslation.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    etTranslation.background =
                        ContextCompat.getDrawable(activity, R.drawable.custom_background_et)
                    tvHeaderWordTranslation.setTextColor(activity.resources.getColor(R.color.color_text_active))
                } else {
                    etTranslation.background = ContextCompat.getDrawable(
                        activity,
                        R.drawable.custom_background_inactive_et
                    )
                    tvHeaderWordTranslation.setTextColor(activity.resources.getColor(R.color.color_text_inactive))
                }
            }
        // The translation field starts in the inactive style because the focus listener reacts
        // only to focus changes, and the word field is the one given focus first.
        etTranslation.background =
            ContextCompat.getDrawable(activity, R.drawable.custom_background_inactive_et)
        tvHeaderWordTranslation.setTextColor(activity.resources.getColor(R.color.color_text_inactive))
        tvAddWord.setOnClickListener {
            // The event is reported on every click, before validation, so attempts that are
            // rejected are reported too.
            YandexMetrica.reportEvent("add_word")
            val wordToTranslate = etWordToTranslate.text.toString()
            val translation = etTranslation.text.toString()
            // Both fields must be non-empty; otherwise a toast is shown, the listener is not
            // called and the dialog stays open.
            if (wordToTranslate.isEmpty() || translation.isEmpty()) {
                Toast.makeText(activity, "Input error", Toast.LENGTH_SHORT).show()
            } else {
                val inputManager =
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(
                    mDialog.currentFocus?.windowToken, InputMethodManager.HIDE_IMPLICIT_ONLY
                )
                mOnDialogButtonClick?.onAddWordClick(
                    wordToTranslate = wordToTranslate,
                    translation = translation,
                    language = language
                )
            }
        }
        ivClose.setOnClickListener {
            mOnDialogButtonClick?.onCancelClick()
        }
    }

    fun showDialog() {
        mDialog.show()
    }

    /**
     * The keyboard is hidden only when a view in the dialog has focus, since its window token is
     * needed; the dialog is dismissed either way.
     */
    fun dismissDialog() {
        if (mDialog.currentFocus != null) {
            val imm =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.hideSoftInputFromWindow(mDialog.currentFocus!!.windowToken, 0)
        }
        mDialog.dismiss()
    }

    fun setOnDialogButtonClick(onDialogButtonClick: OnDialogButtonClick) {
        mOnDialogButtonClick = onDialogButtonClick
    }

    interface OnDialogButtonClick {
        fun onAddWordClick(wordToTranslate: String, translation: String, language: String)
        fun onCancelClick()
    }
}
