/*
 * Runs the dictionary bottom sheet. It finds the sheet's views and sends user actions (typing in
 * search, the burger button, add, remove, move, the learn-words toggle and back) to a presenter
 * built over the given repository, language model and schedulers. The presenter calls back through
 * the BottomSheetDictionaryView methods to fill lists, titles and progress. The single search
 * field carries one of two text watchers, so typed text filters either dictionary entries or
 * native languages, depending on which list is shown. A sheet callback tracks expansion and moves
 * the drawer layout's gravity and width between the language drawer and the left drawer. Words are
 * spoken through a TextToSpeech engine made at construction, and adding a custom word waits for an
 * interstitial ad to load, show or fail before the presenter stores it.
 */
package acr.browser.lightning.dictionary

import acr.browser.lightning.R
import acr.browser.lightning.browser.UserHelper
import acr.browser.lightning.browser.tutorial.DictionaryTutorialView
import acr.browser.lightning.browser.tutorial.DictionaryTutorialViewImpl
import acr.browser.lightning.database.translation_dictionary.DictionaryEntry
import acr.browser.lightning.database.translation_dictionary.DictionaryRepository

import android.app.Activity
import android.app.ProgressDialog
import android.os.Build
import android.os.Handler
import android.speech.tts.TextToSpeech
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar

import io.reactivex.Scheduler

import java.util.Locale

/**
 * The callback passes enable and disable requests for browser features from the adapter and from
 * the interstitial ad flow on to the host.
 */
class BottomSheetDictionaryViewImpl(
    val activity: Activity,
    val view: View,
    val rootView: View,
    val drawer_layout: DrawerLayout,
    val language_drawer: View,
    val left_drawer: FrameLayout,
    val rv_dictionary_languages: RecyclerView,
    val mainHandler: Handler,
    val dictionaryModel: DictionaryRepository,
    val languageModel: LanguageModel,
    val mainScheduler: Scheduler,
    val databaseScheduler: Scheduler,
    private val callback: BottomSheetDictionaryView.Callback
) : BottomSheetDictionaryView {
    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this presenter is
     * built before the init block assigns the view fields. A view method called from the
     * presenter's constructor would find those fields unassigned.
     */
    private val presenter: BottomSheetDictionaryPresenter = BottomSheetDictionaryPresenterImpl(
        this, dictionaryModel, languageModel,
        mainScheduler, databaseScheduler
    )

    /**
     * Created in the init block and never replaced; null checks on it only guard the nullable
     * type.
     */
    private var dictionaryAdapter: DictionaryAdapter? = null
    /**
     * Created lazily on the first updateNativeLanguages call and reused after that.
     */
    private var nativeLanguageAdapter: NativeLanguageAdapter? = null
    /**
     * Created lazily on the first updateDictionaryLanguagesList call and reused after that.
     */
    private var dictionaryLanguagesAdapter: DictionaryLanguageAdapter? = null

    /**
     * Each of these view fields is bound exactly once in the init block from the sheet view.
     */
    private val pb_dictionary: ProgressBar
    private val tv_current_dictionary_language: TextView
    private val tv_current_folder_path: TextView
    private val rv_dictionary_bottom_sheet: RecyclerView
    private val rv_languages: RecyclerView
    private val et_search_dictionary_page: EditText
    private val iv_burger_dictionary: ImageView
    private val cv_dictionary_action_remove: FrameLayout
    private val view_action_learn_words_background: View
    private val tv_action_learn_words: TextView
    private val tv_current_native_language: TextView
    private val cv_dictionary_action_add_folder: FrameLayout
    private val cl_action_move: ConstraintLayout
    private val tv_move_action: TextView
    private val cl_action_move_to_folder: ConstraintLayout
    private val tv_action_cancel: TextView
    private val tv_action_move_to_folder: TextView
    private val cl_action_learn_words: ConstraintLayout
    private val cv_dictionary_action_add_word: FrameLayout
    /**
     * Only one of these two watchers should be attached to the search field at a time;
     * showSelectNativeLanguage and hideSelectNativeLanguage swap them.
     */
    private var languagesTextWatcher: TextWatcher? = null
    private var dictionaryTextWatcher: TextWatcher? = null
    private var mTts: TextToSpeech? = null
    /**
     * Holds the status passed to the TextToSpeech init listener once the engine finishes starting.
     */
    private var mTtsInitStatus: Int? = null
    private var dictionaryTutorialView: DictionaryTutorialView? = null
    private var dictionarySheetCallback: BottomSheetBehavior.BottomSheetCallback? = null
    /**
     * Set by the sheet callback: true after the sheet expands, false after it collapses. isVisible
     * and openTabsDrawer read it.
     */
    private var visible = false

    init {
        pb_dictionary = view.findViewById(R.id.pb_dictionary)
        tv_current_dictionary_language = view.findViewById(R.id.tv_current_dictionary_language)
        tv_current_folder_path = view.findViewById(R.id.tv_current_folder_path)
        rv_dictionary_bottom_sheet = view.findViewById(R.id.rv_dictionary_bottom_sheet)
        rv_languages = view.findViewById(R.id.rv_languages)
        et_search_dictionary_page = view.findViewById(R.id.et_search_dictionary_page)
        iv_burger_dictionary = view.findViewById(R.id.iv_burger_dictionary)
        cv_dictionary_action_remove = view.findViewById(R.id.cv_dictionary_action_remove)
        view_action_learn_words_background = view.findViewById(R.id.view_action_learn_words_background)
        tv_action_learn_words = view.findViewById(R.id.tv_action_learn_words)
        tv_current_native_language = view.findViewById(R.id.tv_current_native_language)
        cv_dictionary_action_add_folder = view.findViewById(R.id.cv_dictionary_action_add_folder)
        cl_action_move = view.findViewById(R.id.cl_action_move)
        tv_move_action = view.findViewById(R.id.tv_move_action)
        cl_action_move_to_folder = view.findViewById(R.id.cl_action_move_to_folder)
        tv_action_cancel = view.findViewById(R.id.tv_action_cancel)
        tv_action_move_to_folder = view.findViewById(R.id.tv_action_move_to_folder)
        cl_action_learn_words = view.findViewById(R.id.cl_action_learn_words)
        cv_dictionary_action_add_word = view.findViewById(R.id.cv_dictionary_action_add_word)

        dictionaryAdapter = DictionaryAdapter(activity).apply {
            setCallback(object : DictionaryAdapter.ICallback {
                override fun onItemVolumeClick(dictionaryData: DictionaryData) {
                    val textToRead = dictionaryData.dictionaryEntry.word
                    // The Locale is built from the entry's languageFrom code. If the engine has no
                    // data for it or doesn't support it, speech falls back to English. While mTts
                    // is null, every call in this method does nothing.
                    val languageState = mTts?.setLanguage(Locale(dictionaryData.dictionaryEntry.languageFrom))
                    if (
                        languageState == TextToSpeech.LANG_MISSING_DATA
                        || languageState == TextToSpeech.LANG_NOT_SUPPORTED
                    ) {
                        Log.e("error", "This Language is not supported. Setup native language")
                        mTts?.setLanguage(Locale.ENGLISH)
                    }
                    // From Lollipop on, the four-argument speak is used, with the word itself as
                    // the utterance id. Older versions use the three-argument form. QUEUE_FLUSH
                    // drops anything still being spoken, so tapping a second word cuts off the
                    // first.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mTts?.speak(textToRead, TextToSpeech.QUEUE_FLUSH, null, textToRead)
                    } else {
                        mTts?.speak(textToRead, TextToSpeech.QUEUE_FLUSH, null)
                    }
                }

                override fun onItemFolderClick(dictionaryData: DictionaryData) {
                    presenter.onFolderClick(dictionaryData.dictionaryEntry)
                }

                override fun onLongClick() {
                    presenter.onDictionaryLongClick()
                }

                override fun onModeSelectionDisabled() {
                    // While the move-to-folder bar is showing, the user is choosing a destination
                    // folder, so leaving selection mode must not reset the bar to its normal
                    // state.
                    if (cl_action_move_to_folder.visibility == View.VISIBLE) return
                    hideMoveButtonInDictionary()
                }

                override fun onEnableBrowserFeatures() {
                    callback.onEnableBrowserFeatures()
                }

                override fun onDisableBrowserFeatures() {
                    callback.onDisableBrowserFeatures()
                }

            })
        }

        // The engine starts asynchronously, and speak calls made before the listener reports a
        // status may have no effect.
        mTts = TextToSpeech(activity) { status -> mTtsInitStatus = status }

        rv_dictionary_bottom_sheet.adapter = dictionaryAdapter

        rv_dictionary_bottom_sheet.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                // The scroll state from the previous callback, used to find the start of a scroll.
                private var prevState = 0
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    Log.d("DictionaryScrollChange", "onScrollStateChanged: $newState")

                    // The sheet may only be dragged while the list is scrolled to its top
                    val bottomSheet = BottomSheetBehavior.from(view)
                    // The check runs when a scroll starts (previous state idle) and when it ends
                    // (new state idle). For example, idle to dragging checks the offset at the
                    // start, and settling to idle checks it after a fling stops. With an offset of
                    // 0 the sheet can be dragged; otherwise a downward drag scrolls the list.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE || prevState == RecyclerView.SCROLL_STATE_IDLE) {
                        bottomSheet.isDraggable =
                            rv_dictionary_bottom_sheet.computeVerticalScrollOffset() == 0
                    }
                    prevState = newState
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    Log.d("DictionaryScrollChange", "onScrolled: $dx $dy")
                    Log.d(
                        "DictionaryScrollChange",
                        "offset: " + rv_dictionary_bottom_sheet.computeVerticalScrollOffset()
                    )
                }
            }
        )


        iv_burger_dictionary.setOnClickListener {
            presenter.dictionaryBurgerClick()
        }

        tv_current_native_language.setOnClickListener {
            presenter.selectNativeLanguageClick()
        }


        // Passes the adapter's checked entries. The argument is null only if the adapter is
        // missing.
        cv_dictionary_action_remove.setOnClickListener {
            presenter.onRemoveDictionaryClick(dictionaryAdapter?.getCheckedList())
        }

        // The starting watcher sends every edit to the dictionary search; an empty field gives an
        // empty query. It is kept so the field can switch to language search and back.
        et_search_dictionary_page.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                presenter.searchInDictionary(editable?.toString() ?: "")
            }
        }.also { dictionaryTextWatcher = it })

        // Shared by the label and its background so a tap on either cycles the mode.
        val toggleLearnWordsListener: View.OnClickListener = View.OnClickListener {
            val adapter = dictionaryAdapter ?: return@OnClickListener
            // The presenter returns the mode it switched to.
            val currentMode = presenter.onLearnWordsClick(adapter)
            // This when is an expression over DictionaryMode, so any new mode added to the adapter
            // needs a branch here. HIDE_WORD shows the mode_3 string and HIDE_TRANSLATION shows
            // mode_2.
            tv_action_learn_words.text = when (currentMode) {
                DictionaryAdapter.DictionaryMode.VIEW -> activity.getString(R.string.learn_words_mode_1)
                DictionaryAdapter.DictionaryMode.HIDE_WORD -> activity.getString(R.string.learn_words_mode_3)
                DictionaryAdapter.DictionaryMode.HIDE_TRANSLATION -> activity.getString(R.string.learn_words_mode_2)
                DictionaryAdapter.DictionaryMode.SELECTION -> activity.getString(R.string.learn_words_mode_1)
                DictionaryAdapter.DictionaryMode.MOVING -> activity.getString(R.string.learn_words_mode_1)
            }
            // In SELECTION and MOVING the toggle is hidden but still takes up its layout space
            // (INVISIBLE, not GONE).
            if (currentMode == DictionaryAdapter.DictionaryMode.SELECTION) {
                tv_action_learn_words.visibility = View.INVISIBLE
                view_action_learn_words_background.visibility = View.INVISIBLE
            } else if (currentMode == DictionaryAdapter.DictionaryMode.MOVING) {
                tv_action_learn_words.visibility = View.INVISIBLE
                view_action_learn_words_background.visibility = View.INVISIBLE
            } else {
                tv_action_learn_words.visibility = View.VISIBLE
                view_action_learn_words_background.visibility = View.VISIBLE
            }
        }

        view_action_learn_words_background.setOnClickListener(toggleLearnWordsListener)
        tv_action_learn_words.setOnClickListener(toggleLearnWordsListener)

        // A new folder dialog is built on each tap. The dialog is dismissed before the presenter
        // gets the folder name.
        cv_dictionary_action_add_folder.setOnClickListener {
            val dialog = AddCustomFolderDialog(activity)
            dialog.showDialog()
            dialog.setOnDialogButtonClick(object :
                AddCustomFolderDialog.OnDialogButtonClick {
                override fun onCancelClick() {
                    dialog.dismissDialog()
                }

                override fun onAddFolderClick(folderName: String) {
                    dialog.dismissDialog()
                    presenter.addNewFolder(folderName)
                }
            })
        }

        cv_dictionary_action_add_word.setOnClickListener {
            presenter.clickNewWord()
        }

        // The bar passes through the move state and back to the normal state.
        // hideMoveButtonInDictionary runs last, so the language drawer ends unlocked even though
        // showMoveButtonInDictionary locked it. In between, the adapter returns to selection mode
        // before the presenter steps back.
        tv_action_cancel.setOnClickListener {
            showMoveButtonInDictionary()
            dictionaryAdapter?.enableSelectionMode()
            presenter.backInDictionary(dictionaryAdapter)
            hideMoveButtonInDictionary()
        }

    }


    /**
     * Only STATE_EXPANDED counts as shown; a dragging or settling sheet does not.
     */
    private fun isShow(): Boolean {
        val bottomSheet = BottomSheetBehavior.from(view)
        return bottomSheet.state == BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Returns true when back was consumed. Expanded with the language list showing: the list is
     * hidden. Expanded with the move-to-folder bar: the presenter steps back. Otherwise any move
     * bar is hidden, and the sheet collapses when the presenter has nothing to step back from. Not
     * expanded: false.
     */
    override fun onBackPressed(): Boolean {
        return if (isShow()) {
            if (rv_languages.visibility == View.VISIBLE) {
                hideSelectNativeLanguage()
            } else {
                val bottomSheet = BottomSheetBehavior.from(view)
                if (bottomSheet.state == BottomSheetBehavior.STATE_EXPANDED) {
                    if (cl_action_move_to_folder.visibility == View.VISIBLE) {
                        presenter.backInDictionary(dictionaryAdapter)
                        // Returns at once, so the second presenter back call below does not run
                        // for the move-to-folder case.
                        return true
                    } else if (cl_action_move.visibility == View.VISIBLE) {
                        hideMoveButtonInDictionary()
                    }
                    // A false result from the presenter means there was no inner level to go back
                    // to, so back collapses the sheet instead.
                    if (!presenter.backInDictionary(dictionaryAdapter)) {
                        bottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
                    }
                    true
                } else {
                    false
                }
            }
            true
        } else {
            false
        }
    }

    /**
     * The dialog gets the current dictionary language and the language model.
     */
    override fun showNewWordDialog(currentDictionaryLanguage: String) {
        val dialog = AddCustomWordDialog(activity, languageModel, currentDictionaryLanguage)
        dialog.setOnDialogButtonClick(object :
            AddCustomWordDialog.OnDialogButtonClick {
            override fun onCancelClick() {
                dialog.dismissDialog()
            }

            // The word is stored in each of three outcomes: the ad is shown and then dismissed,
            // the ad fails to show, or the ad fails to load. In each case loading ends with the
            // progress dialog dismissed.
            override fun onAddWordClick(wordToTranslate: String, translation: String, language: String) {
                dialog.dismissDialog()


                //Show a loading process while initializing the interstitial ad
                val loadingProcess = ProgressDialog(activity).apply {
                    setMessage(activity.getString(R.string.loading_process))
                }
                loadingProcess.show()

                val adRequest = AdRequest.Builder().build()
                // The ad unit id is read from a string resource.
                InterstitialAd.load(
                    activity, activity.getString(
                        R.string.ad_interstitial_add_custom_word
                    ), adRequest,
                    object : InterstitialAdLoadCallback() {
                        override fun onAdLoaded(interstitialAd: InterstitialAd) {
                            super.onAdLoaded(interstitialAd)
                            loadingProcess.dismiss()
                            interstitialAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                                override fun onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent()
                                    callback.onEnableBrowserFeatures()
                                    addNewWord(wordToTranslate, translation, language)
                                }

                                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                    super.onAdFailedToShowFullScreenContent(adError)
                                    callback.onEnableBrowserFeatures()
                                    addNewWord(wordToTranslate, translation, language)
                                }
                            }
                            // Browser features are disabled just before the ad shows, and both
                            // full-screen callbacks above turn them back on before adding the
                            // word.
                            callback.onDisableBrowserFeatures()
                            interstitialAd.show(activity)
                        }

                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            super.onAdFailedToLoad(loadAdError)
                            loadingProcess.dismiss()
                            addNewWord(wordToTranslate, translation, language)
                        }
                    })
            }
        })
        dialog.showDialog()
    }

    /**
     * Reads the native language when called, which is after the ad finishes, not when the dialog
     * opened.
     */
    private fun addNewWord(wordToTranslate: String, translation: String, language: String) {
        presenter.addNewWord(wordToTranslate, translation, language, languageModel.nativeLanguage)
    }

    /**
     * Gives false, not true, if the adapter is null, because null == 0 is false.
     */
    override val isDictionaryAdapterEmpty: Boolean get() {
        return dictionaryAdapter?.itemCount == 0
    }

    override fun openDictionaryDrawer() {
        drawer_layout.openDrawer(
            language_drawer
        )
    }

    override fun hideLanguageDrawer() {
        drawer_layout.closeDrawer(language_drawer)
    }

    /**
     * Restores the normal toolbar and unlocks the language drawer that the move states locked
     * closed.
     */
    override fun hideMoveButtonInDictionary() {
        cl_action_move.visibility = View.INVISIBLE
        tv_move_action.visibility = View.INVISIBLE
        tv_action_cancel.visibility = View.INVISIBLE
        cl_action_move_to_folder.visibility = View.INVISIBLE
        cl_action_learn_words.visibility = View.VISIBLE
        iv_burger_dictionary.visibility = View.VISIBLE
        tv_current_dictionary_language.visibility = View.VISIBLE
        cv_dictionary_action_add_word.visibility = View.VISIBLE
        cv_dictionary_action_add_folder.visibility = View.VISIBLE
        cv_dictionary_action_remove.visibility = View.VISIBLE

        drawer_layout.setDrawerLockMode(
            DrawerLayout.LOCK_MODE_UNLOCKED,
            language_drawer
        )
    }

    /**
     * The adapter is built once, but each call sets a fresh callback, new data and reassigns it to
     * the RecyclerView.
     */
    override fun updateDictionaryLanguagesList(languages: List<Locale>) {
        if (dictionaryLanguagesAdapter == null) {
            dictionaryLanguagesAdapter = DictionaryLanguageAdapter(activity)
        }

        dictionaryLanguagesAdapter?.let {
            it.setCallback(object :
                DictionaryLanguageAdapter.ICallback {
                override fun onItemLanguageClick(locale: Locale) {
                    presenter.selectDictionaryLanguageClick(locale)
                }
            })
        }
        dictionaryLanguagesAdapter?.setData(languages)
        rv_dictionary_languages.adapter = dictionaryLanguagesAdapter
    }

    override fun updateDictionary(dictionaryEntries: List<DictionaryEntry>) {
        dictionaryAdapter?.setData(dictionaryEntries)
    }

    override fun disableSelectionModeInDictionary() {
        dictionaryAdapter?.disableSelectionMode(true)
    }

    override fun enableSelectionModeInDictionary() {
        dictionaryAdapter?.enableSelectionMode()
    }

    override fun showSelectNativeLanguage() {
        rv_dictionary_bottom_sheet.visibility = View.INVISIBLE
        rv_languages.visibility = View.VISIBLE

        // Swaps watchers so typing now searches the language list. A new language watcher is
        // created on each call and stored for hideSelectNativeLanguage to remove.
        et_search_dictionary_page.removeTextChangedListener(dictionaryTextWatcher)
        et_search_dictionary_page.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                presenter.searchLanguage(editable?.toString() ?: "")
            }
        }.also { languagesTextWatcher = it })
    }


    /**
     * Reverses showSelectNativeLanguage: shows the dictionary list and puts the dictionary watcher
     * back on the search field.
     */
    override fun hideSelectNativeLanguage() {
        rv_dictionary_bottom_sheet.visibility = View.VISIBLE
        rv_languages.visibility = View.INVISIBLE

        et_search_dictionary_page.removeTextChangedListener(languagesTextWatcher)
        et_search_dictionary_page.addTextChangedListener(dictionaryTextWatcher)
    }

    /**
     * The callback is set only when the adapter is first built; later calls just replace the data.
     */
    override fun updateNativeLanguages(languages: List<Locale>) {
        if (nativeLanguageAdapter == null) {
            nativeLanguageAdapter = NativeLanguageAdapter()
            nativeLanguageAdapter?.let {
                it.setCallback(object :
                    NativeLanguageAdapter.ICallback {
                    override fun onItemLanguageClick(locale: Locale) {
                        presenter.nativeLanguageSelected(locale)
                        // Clearing the field is an edit, so the watcher attached at that moment
                        // runs with an empty query.
                        et_search_dictionary_page.text?.clear()
                    }
                })
            }
        }

        nativeLanguageAdapter?.setData(languages)

        rv_languages.adapter = nativeLanguageAdapter
    }

    /**
     * An empty code shows the all-languages string. Otherwise the code becomes a Locale display
     * name, for example "de" gives "German" in an English default locale.
     */
    override fun updateDictionaryLanguageTitle(languageTitle: String) {
        if (languageTitle.isEmpty()) {
            tv_current_dictionary_language.text = activity.getString(R.string.all_languages)
        } else {
            tv_current_dictionary_language.text = Locale(languageTitle).displayLanguage
        }
    }

    /**
     * An empty path uses GONE so the label takes no space; any other path is shown as given.
     */
    override fun updateCurrentFolderPath(currentFolderPath: String) {
        if (currentFolderPath.isEmpty()) {
            tv_current_folder_path.visibility = View.GONE
        } else {
            tv_current_folder_path.visibility = View.VISIBLE
            tv_current_folder_path.text = currentFolderPath
        }
    }

    override fun updateNativeLanguage() {
        tv_current_native_language.text = languageModel.nativeLanguageDisplay
    }

    override fun clearDictionaryList() {
        dictionaryAdapter?.clear()
    }

    override fun hideDictionary() {
        val bottomSheet = BottomSheetBehavior.from(view)
        bottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
    }


    /**
     * The presenter decides what to do from the sheet's current state.
     */
    override fun onDictionaryButtonClick() {
        val bottomSheet = BottomSheetBehavior.from(view)
        presenter.onDictionaryClick(bottomSheet.state)
    }

    /**
     * The sheet is set to expand, and 200 ms later openDictionaryHandler runs. Its toggle acts on
     * whatever state the sheet has reached by then.
     */
    override fun showDictionary() {
        val bottomSheet = BottomSheetBehavior.from(view)
        bottomSheet.state = BottomSheetBehavior.STATE_EXPANDED
        mainHandler.postDelayed({ openDictionaryHandler() }, 200L)
    }


    override fun hideDictionaryProgress() {
        pb_dictionary.visibility = View.GONE
    }

    override fun showDictionaryProgress() {
        pb_dictionary.visibility = View.VISIBLE
    }

    /**
     * Makes the language drawer the START drawer at the maximum drawer width and shrinks the left
     * drawer to zero width at END, so only the language drawer can open from the start edge. The
     * presenter is then asked to open it.
     */
    private fun setLanguageDrawer() {
        Log.d("LanguageDrawer", "setLanguageDrawer")

        val params = language_drawer.layoutParams as DrawerLayout.LayoutParams
        params.gravity = Gravity.START
        params.width = activity.resources.getDimensionPixelSize(R.dimen.navigation_drawer_max_width)
        language_drawer.layoutParams = params

        val paramsRemove = left_drawer.layoutParams as DrawerLayout.LayoutParams
        paramsRemove.gravity = Gravity.END
        paramsRemove.width = 0
        left_drawer.layoutParams = paramsRemove

        presenter.openDictionaryDrawer()
    }

    /**
     * Reverses setLanguageDrawer: the left drawer returns to START at full width, and the language
     * drawer is pushed to END with zero width.
     */
    private fun unsetLanguageDrawer() {
        Log.d("LanguageDrawer", "unsetLanguageDrawer")
        val paramsRemove = left_drawer.layoutParams as DrawerLayout.LayoutParams
        paramsRemove.gravity = Gravity.START
        paramsRemove.width = activity.resources.getDimensionPixelSize(R.dimen.navigation_drawer_max_width)
        left_drawer.layoutParams = paramsRemove

        val params = language_drawer.layoutParams as DrawerLayout.LayoutParams
        params.gravity = Gravity.END
        params.width = 0
        language_drawer.layoutParams = params
    }

    private fun openDictionaryHandler() {
        val bottomSheet = BottomSheetBehavior.from(
            view
        )
        // Each opening replaces the callback of the one before, so one expansion runs it once.
        dictionarySheetCallback?.let { bottomSheet.removeBottomSheetCallback(it) }
        // On collapse the left drawer is restored; on expand the language drawer is installed.
        // Other states such as dragging or settling change nothing.
        bottomSheet.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        visible = false
                        unsetLanguageDrawer()
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        visible = true
                        setLanguageDrawer()

                        // 300 ms after expansion the tutorial starts, but only if UserHelper says
                        // it is still needed; finishing it is recorded through UserHelper.
                        mainHandler.postDelayed({
                            if (UserHelper.isNeedDictionaryTutorial(activity)) {
                                dictionaryTutorialView = DictionaryTutorialViewImpl(
                                    activity, view, object :
                                        DictionaryTutorialView.Callback {
                                        override fun onCompleteTutorial() {
                                            UserHelper.completeDictionaryTutorial(activity)
                                        }
                                    })
                                dictionaryTutorialView?.start()
                            }
                        }, 300)
                    }
                    else -> {
                        // Skip
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Skip
            }
        }.also { dictionarySheetCallback = it })
        // Toggles between expanded and collapsed. A sheet that is dragging, settling or hidden is
        // left as it is.
        when (bottomSheet.state) {
            BottomSheetBehavior.STATE_EXPANDED -> bottomSheet.state =
                BottomSheetBehavior.STATE_COLLAPSED
            BottomSheetBehavior.STATE_COLLAPSED -> bottomSheet.state =
                BottomSheetBehavior.STATE_EXPANDED
            else -> {
                // Skip
            }
        }
    }

    /**
     * Reflects only the last expand or collapse seen by the sheet callback, not the sheet's live
     * state.
     */
    override fun isVisible() = visible

    /**
     * Shows the move bar in place of the learn-words toggle and the header actions. Remove stays
     * visible, and the language drawer is locked closed.
     */
    override fun showMoveButtonInDictionary() {
        cl_action_learn_words.visibility = View.INVISIBLE
        cl_action_move.visibility = View.VISIBLE
        cl_action_move_to_folder.visibility = View.INVISIBLE
        tv_action_move_to_folder.text = activity.getString(R.string.dictionary_move_to_this_folder)
        tv_action_cancel.visibility = View.INVISIBLE

        // The listener is replaced on each call. A tap switches the adapter to moving mode and
        // shows the number of entries it returns in the label.
        cl_action_move.setOnClickListener {
            val movingEntries = dictionaryAdapter?.enableMovingMode()
            tv_action_move_to_folder.text = "Move to this folder (${movingEntries?.size} elements)"
            tv_action_cancel.visibility = View.VISIBLE

            // The entries the adapter marked for moving are handed to the presenter.
            presenter.onMoveDictionaryClick(movingEntries)
        }

        tv_move_action.visibility = View.VISIBLE
        iv_burger_dictionary.visibility = View.INVISIBLE
        tv_current_dictionary_language.visibility = View.INVISIBLE
        cv_dictionary_action_add_word.visibility = View.INVISIBLE
        cv_dictionary_action_add_folder.visibility = View.INVISIBLE
        cv_dictionary_action_remove.visibility = View.VISIBLE

        drawer_layout.setDrawerLockMode(
            DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
            language_drawer
        )
    }

    /**
     * Sets the adapter straight to MOVING and hides every action except the move-to-folder bar,
     * including remove.
     */
    override fun showMoveToFolderButtonInDictionary() {
        cl_action_learn_words.visibility = View.INVISIBLE
        cl_action_move.visibility = View.INVISIBLE
        cl_action_move_to_folder.visibility = View.VISIBLE
        dictionaryAdapter?.mode = DictionaryAdapter.DictionaryMode.MOVING

        // The order matters: the presenter moves the entries first, then the adapter leaves
        // selection mode, and then the normal bar returns with the drawer unlocked.
        cl_action_move_to_folder.setOnClickListener {
            presenter.onMoveToFolderDictionaryClick()
            dictionaryAdapter?.disableSelectionMode(true)
            hideMoveButtonInDictionary()
        }
        tv_move_action.visibility = View.VISIBLE
        iv_burger_dictionary.visibility = View.INVISIBLE
        tv_current_dictionary_language.visibility = View.INVISIBLE
        cv_dictionary_action_add_word.visibility = View.INVISIBLE
        cv_dictionary_action_add_folder.visibility = View.INVISIBLE
        cv_dictionary_action_remove.visibility = View.INVISIBLE

        drawer_layout.setDrawerLockMode(
            DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
            language_drawer
        )
    }

    /**
     * The snackbar is attached to rootView, not the sheet.
     */
    override fun showSnackbar(resource: Int) {
        Snackbar.make(rootView, resource, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Puts the left drawer back at START first, then after 300 ms toggles it open or closed. Each
     * call adds a listener that removes itself on the first close. After another 300 ms that
     * listener reinstalls the language drawer, but only if the sheet is still marked visible.
     */
    override fun openTabsDrawer() {
        unsetLanguageDrawer()

        mainHandler.postDelayed({
            if (drawer_layout.isDrawerOpen(left_drawer)) {
                drawer_layout.closeDrawer(left_drawer)
            } else {
                drawer_layout.openDrawer(left_drawer)
            }

            drawer_layout.addDrawerListener(object :
                DrawerLayout.DrawerListener {
                override fun onDrawerOpened(drawerView: View) {}
                override fun onDrawerClosed(drawerView: View) {
                    drawer_layout.removeDrawerListener(this)

                    mainHandler.postDelayed({
                        if (visible) {
                            setLanguageDrawer()
                        }
                    }, 300L)
                }

                override fun onDrawerStateChanged(newState: Int) {}
                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
            })
        }, 300L)
    }
}
