package acr.browser.lightning.translation

import acr.browser.lightning.R
import acr.browser.lightning.database.translation_dictionary.DictionaryRepository
import acr.browser.lightning.dictionary.LanguageModel
import acr.browser.lightning.utils.TranslateUtils

import android.app.Activity
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetBehavior

import io.reactivex.Scheduler

/**
 * The translate sheet (layout bottom_sheet_translate, root cv_bottom_sheet_translate): shows a word
 * and its translation into the native language; "add to dictionary" is handed to the callback,
 * which decides whether to call addToDictionary().
 */
class BottomSheetTranslateViewImpl(
    private val activity: Activity,
    private val view: View,
    private val languageModel: LanguageModel,
    private val dictionaryModel: DictionaryRepository,
    private val mainScheduler: Scheduler,
    private val databaseScheduler: Scheduler,
    private val callback: Callback
) : BottomSheetTranslateView {

    interface Callback {
        fun onAddToDictionaryClick()
    }

    private val behavior = BottomSheetBehavior.from(view)
    private val tvWord: TextView = view.findViewById(R.id.tv_translate_word)
    private val tvTranslation: TextView = view.findViewById(R.id.tv_translate_translation)
    private val pbTranslate: ProgressBar = view.findViewById(R.id.pb_translate)
    private val translateUtils = TranslateUtils()

    private var word = ""
    /** Null until the translation of [word] has arrived. */
    private var translation: String? = null
    private var languageFrom = ""

    val isShown: Boolean
        get() = behavior.state == BottomSheetBehavior.STATE_EXPANDED

    init {
        view.findViewById<View>(R.id.tv_translate_add_to_dictionary).setOnClickListener {
            callback.onAddToDictionaryClick()
        }
        translateUtils.setOnTranslationCompleteListener(object : TranslateUtils.OnTranslationCompleteListener {
            override fun onStartTranslation() {}

            override fun onCompleted(word: String, text: String?, languageFrom: String) {
                // A late reply for an earlier word is dropped.
                if (word != this@BottomSheetTranslateViewImpl.word) return
                translation = text
                this@BottomSheetTranslateViewImpl.languageFrom = languageFrom
                pbTranslate.visibility = View.GONE
                tvTranslation.text = text ?: activity.getString(R.string.translate_error)
            }

            override fun onError(e: Exception) {
                pbTranslate.visibility = View.GONE
                tvTranslation.text = activity.getString(R.string.translate_error)
            }
        })
    }

    /** Must be called on the main thread: TranslateUtils replies on the caller's looper. */
    override fun showTranslateBottomMenu(wordToTranslate: String) {
        word = wordToTranslate
        translation = null
        languageFrom = ""
        tvWord.text = wordToTranslate
        tvTranslation.text = ""
        pbTranslate.visibility = View.VISIBLE
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        translateUtils.translate(wordToTranslate, languageModel.nativeLanguage)
    }

    override fun hideTranslateBottomMenu() {
        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Saves the shown word into the top folder (id 0, as the dictionary presenter's root), then
     * hides the sheet. Before its translation arrives there is nothing to save; the sheet only hides.
     */
    fun addToDictionary() {
        val text = translation ?: return hideTranslateBottomMenu()
        dictionaryModel.addDictionaryEntry(word, text, languageFrom, languageModel.nativeLanguage, 0L)
            .subscribeOn(databaseScheduler)
            .observeOn(mainScheduler)
            .subscribe({ hideTranslateBottomMenu() }, { it.printStackTrace() })
    }
}
