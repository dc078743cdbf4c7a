/*
 * Drives a bottom-sheet word dictionary: it turns view events into repository queries and pushes
 * the results back to the view. Each repository call is subscribed on databaseScheduler and
 * observed on mainScheduler, so view updates happen on the main scheduler. Folder navigation state
 * (currentFolderId, stackFolders, currentFolderPath) is changed by onFolderClick and
 * backInDictionary and read by every reload. Moving entries takes two calls in order:
 * onMoveDictionaryClick records the selection and its source folder, and
 * onMoveToFolderDictionaryClick later moves them into whatever folder is current. An empty
 * language string means all languages throughout.
 */
package acr.browser.lightning.dictionary

import acr.browser.lightning.R
import acr.browser.lightning.database.translation_dictionary.DictionaryEntry
import acr.browser.lightning.database.translation_dictionary.DictionaryRepository

import android.os.Handler
import android.util.Log

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.yandex.metrica.YandexMetrica

import io.reactivex.Scheduler

import java.util.Locale
import java.util.Stack

class BottomSheetDictionaryPresenterImpl(
    val view: BottomSheetDictionaryView,
    val dictionaryModel: DictionaryRepository,
    val languageModel: LanguageModel,
    val mainScheduler: Scheduler,
    val databaseScheduler: Scheduler
) : BottomSheetDictionaryPresenter {

    /**
     * Folder whose entries are listed; 0 is the root, and backInDictionary treats 0 as having
     * nowhere to go back to.
     */
    private var currentFolderId: Long = 0
    /**
     * Folders entered so far, innermost on top; popping one yields its parentId as the folder to
     * return to.
     */
    private val stackFolders: Stack<DictionaryEntry> = Stack()
    /**
     * Breadcrumb built by appending " name /" per folder, so entering A then B gives " A / B /".
     */
    private var currentFolderPath = ""
    /**
     * Selection captured by onMoveDictionaryClick; cleared after a successful move or removal.
     */
    private var checkedDictionaryList: List<DictionaryData>? = null
    /**
     * Source folder of the pending move, taken from the first selected entry.
     */
    private var folderIdFrom: Long? = null
    /**
     * Target folder of the pending move, fixed to currentFolderId when the move is confirmed.
     */
    private var folderIdTo: Long? = null

    override fun onDictionaryClick(dictionaryState: Int) {
        // An expanded sheet is hidden. Any other state shows it and reloads the current folder.
        if (dictionaryState == BottomSheetBehavior.STATE_EXPANDED) {
            view.hideDictionary()
        } else {
            view.showDictionary()
            val currentDictionaryLanguage = languageModel.currentDictionaryLanguage
            view.updateDictionaryLanguageTitle(currentDictionaryLanguage)
            view.updateNativeLanguage()
            if (view.isDictionaryAdapterEmpty
            ) {
                view.showDictionaryProgress()
                // Handler() binds to the calling thread's looper, so the reload runs there 500 ms
                // later while the progress indicator is already showing.
                Handler().postDelayed({
                    updateDictionary(languageModel.currentDictionaryLanguage)
                }, 500)

            } else {
                updateDictionary(languageModel.currentDictionaryLanguage)
            }
        }
    }

    override fun onBackButtonClick() {
    }

    /**
     * Reloads the current folder, with a folder-only query when the language is empty and a
     * folder-plus-language query otherwise.
     */
    private fun updateDictionary(language: String) {
        view.showDictionaryProgress()
        val single =


            //If all languages
            if (language.isEmpty()) dictionaryModel.findDictionaryEntriesInFolder(currentFolderId)
            else dictionaryModel.findDictionaryEntriesInFolderByLanguage(currentFolderId, language)


        single
            .subscribeOn(databaseScheduler)
            .observeOn(mainScheduler)
            .subscribe { dictionaryEntries ->
                view.updateDictionary(dictionaryEntries)
                // The breadcrumb is re-sent because a search may have left the list without a
                // folder context.
                view.updateCurrentFolderPath(currentFolderPath)
                view.hideDictionaryProgress()
            }
    }

    override fun searchInDictionary(text: String) {
        // Empty text restores the folder listing; non-empty text queries by content only, with no
        // folder id, so results can come from any folder.
        if (text.isEmpty()) updateDictionary(languageModel.currentDictionaryLanguage)
        else {
            view.showDictionaryProgress()
            val language = languageModel.currentDictionaryLanguage
            val single =
                //If all languages
                if (language.isEmpty()) dictionaryModel.findDictionaryEntriesContaining(text)
                else dictionaryModel.findDictionaryEntriesContainingByLanguage(text, language)

            single
                .subscribeOn(databaseScheduler)
                .observeOn(mainScheduler)
                .subscribe { dictionaryEntries ->
                    view.updateDictionary(dictionaryEntries)
                    // The breadcrumb is left unchanged here, even though results are not limited
                    // to the current folder.
                    view.hideDictionaryProgress()
                }
        }

    }

    override fun selectNativeLanguageClick() {
        view.showSelectNativeLanguage()
        view.updateNativeLanguages(languageModel.languages)
    }

    override fun nativeLanguageSelected(locale: Locale) {
        languageModel.setNativeLanguage(locale)
        view.hideSelectNativeLanguage()
        view.updateNativeLanguage()
    }

    override fun searchLanguage(text: String) {
        if (text.isEmpty()) view.updateNativeLanguages(languageModel.languages)
        else {
            view.showDictionaryProgress()
            // findLanguages returns a list directly on the calling thread, so progress is shown
            // and hidden within this one call.
            val languages = languageModel.findLanguages(text)
            view.hideDictionaryProgress()
            view.updateNativeLanguages(languages)
        }
    }

    override fun dictionaryBurgerClick() {
        view.openDictionaryDrawer()
    }

    override fun openDictionaryDrawer() {
        dictionaryModel.getDictionaryLanguages()
            .subscribeOn(databaseScheduler)
            .observeOn(mainScheduler)
            .subscribe { list ->
                list.toMutableList().apply {
                    // Placeholder Locale("all") at index 0 is the "all languages" choice;
                    // selectDictionaryLanguageClick maps it back to the empty string.
                    add(0, Locale("all"))
                    view.updateDictionaryLanguagesList(this)
                }
            }
    }

    override fun selectDictionaryLanguageClick(locale: Locale) {
        view.showDictionaryProgress()
        // E.g. Locale("all") stores "" and Locale("de") stores "de".
        val language = if (locale.language == "all") "" else locale.language
        languageModel.currentDictionaryLanguage = language

        val currentDictionaryLanguage = languageModel.currentDictionaryLanguage
        view.updateDictionaryLanguageTitle(currentDictionaryLanguage)


        val single =
            //If All languages
            if (language.isEmpty())
                // Shows the latest hundred entries instead of a folder listing; currentFolderId
                // and the breadcrumb are not touched.
                dictionaryModel.lastHundredDictionaryEntries()
            else dictionaryModel.lastHundredDictionaryEntriesByLanguage(language)
        single
            .subscribeOn(databaseScheduler)
            .observeOn(mainScheduler)
            .subscribe { entries ->
                view.hideLanguageDrawer()
                view.updateDictionary(entries)
                view.hideDictionaryProgress()
            }
    }

    override fun addNewFolder(folderName: String) {
        if (folderName.isEmpty()) view.showSnackbar(R.string.error_create_folder)
        else {
            view.showDictionaryProgress()
            // The folder is created under currentFolderId and tagged with the current dictionary
            // language, which may be empty.
            dictionaryModel.addFolder(languageModel.currentDictionaryLanguage, folderName, currentFolderId)
                .subscribeOn(databaseScheduler)
                .observeOn(mainScheduler)
                .subscribe({
                    view.showSnackbar(R.string.success_create_folder)
                    view.hideDictionaryProgress()
                    updateDictionary(languageModel.currentDictionaryLanguage)
                }, {
                    it.printStackTrace()
                    view.hideDictionaryProgress()
                    view.showSnackbar(R.string.error_create_folder)
                })

        }
    }

    override fun addNewWord(wordToTranslate: String, translation: String, languageFrom: String, languageTo: String) {
        view.showDictionaryProgress()
        // The word is stored in the folder currently shown.
        dictionaryModel.addDictionaryEntry(
            wordToTranslate,
            translation,
            languageFrom,
            languageTo,
            currentFolderId
        )
            .subscribeOn(databaseScheduler)
            .observeOn(mainScheduler)
            .subscribe({
                view.showSnackbar(R.string.success_add_word)
                view.hideDictionaryProgress()
                updateDictionary(languageModel.currentDictionaryLanguage)
            }, {
                it.printStackTrace()
                view.hideDictionaryProgress()
                view.showSnackbar(R.string.error_add_word)
            })
    }

    override fun onFolderClick(dictionaryEntry: DictionaryEntry) {
        view.showDictionaryProgress()
        // An entry without an id falls back to the root folder 0.
        currentFolderId = dictionaryEntry.id ?: 0
        stackFolders.push(dictionaryEntry)
        currentFolderPath = "$currentFolderPath ${dictionaryEntry.folderName} /"
        val language = languageModel.currentDictionaryLanguage
        val single =
            //If All languages
            if (language.isEmpty())
                dictionaryModel.findDictionaryEntriesInFolder(currentFolderId)
            else dictionaryModel.findDictionaryEntriesInFolderByLanguage(currentFolderId, language)
        single
            .subscribeOn(databaseScheduler)
            .observeOn(mainScheduler)
            .subscribe { entries ->
                view.updateDictionary(entries)
                view.updateCurrentFolderPath(currentFolderPath)
                view.hideDictionaryProgress()
            }
    }

    /**
     * Returns true when the back press was consumed. Checks run in this order: leave selection
     * mode, stop at the root, otherwise pop one folder level.
     */
    override fun backInDictionary(dictionaryAdapter: DictionaryAdapter?): Boolean {
        if (
            dictionaryAdapter?.mode == DictionaryAdapter.DictionaryMode.SELECTION
            ) {
            dictionaryAdapter.disableSelectionMode(true)
            return true
        } else if (currentFolderId == 0L) return false
        view.showDictionaryProgress()
        if (stackFolders.empty()) {
            view.hideDictionaryProgress()
            view.updateCurrentFolderPath(currentFolderPath)
            return false
        } else {
            // Pops the innermost folder, goes to its parent, then rebuilds the breadcrumb from the
            // remaining stack in push order, e.g. stack [A, B] becomes folder B.parentId with path
            // " A /".
            currentFolderId = stackFolders.pop().parentId
            currentFolderPath = ""
            stackFolders.forEach {
                currentFolderPath = "$currentFolderPath ${it.folderName} /"
            }

            val language = languageModel.currentDictionaryLanguage
            val single =
                //If All languages
                if (language.isEmpty())
                    dictionaryModel.findDictionaryEntriesInFolder(currentFolderId)
                else dictionaryModel.findDictionaryEntriesInFolderByLanguage(currentFolderId, language)
            single
                .subscribeOn(databaseScheduler)
                .observeOn(mainScheduler)
                .subscribe { entries ->
                    view.updateDictionary(entries)
                    view.updateCurrentFolderPath(currentFolderPath)
                    view.hideDictionaryProgress()
                }

            return true
        }
    }

    /**
     * Cycles VIEW to HIDE_WORD to HIDE_TRANSLATION and back to VIEW, reporting a metrics event on
     * each step, and returns the resulting mode.
     */
    override fun onLearnWordsClick(dictionaryAdapter: DictionaryAdapter): DictionaryAdapter.DictionaryMode {
        when (dictionaryAdapter.mode) {
            DictionaryAdapter.DictionaryMode.VIEW -> {
                YandexMetrica.reportEvent("learn_words_start")
                dictionaryAdapter.mode = DictionaryAdapter.DictionaryMode.HIDE_WORD
            }
            DictionaryAdapter.DictionaryMode.HIDE_WORD -> {
                YandexMetrica.reportEvent("learn_words_hide_translation")
                dictionaryAdapter.mode = DictionaryAdapter.DictionaryMode.HIDE_TRANSLATION
            }
            DictionaryAdapter.DictionaryMode.HIDE_TRANSLATION -> {
                YandexMetrica.reportEvent("learn_words_stop")
                dictionaryAdapter.mode = DictionaryAdapter.DictionaryMode.VIEW
            }
            else -> {} // SELECTION and MOVING are left as they are
        }
        return dictionaryAdapter.mode
    }

    override fun onDictionaryLongClick() {
        view.showMoveButtonInDictionary()
    }

    override fun onMoveDictionaryClick(checkedList: List<DictionaryData>?) {
        checkedDictionaryList = checkedList
        // The source folder is the parentId of the first selected entry; it is null for a null or
        // empty list.
        folderIdFrom = checkedList?.firstOrNull()?.dictionaryEntry?.parentId
        view.showMoveToFolderButtonInDictionary()
    }

    override fun onCancelMoveClick() {
        view.hideMoveButtonInDictionary()
    }

    override fun clickNewWord() {
        view.showNewWordDialog(languageModel.currentDictionaryLanguage)
    }

    override fun onMoveToFolderDictionaryClick() {
        // The target is whichever folder the user has navigated to since onMoveDictionaryClick.
        folderIdTo = currentFolderId
        Log.d("MovingFolder", "onMoveToFolderDictionaryClick: from=$folderIdFrom to=$folderIdTo")
        // Moving into the folder the entries came from is refused with a snackbar.
        if (folderIdFrom == folderIdTo) {
            view.showSnackbar(R.string.same_folders)
        } else {
            checkedDictionaryList?.let { list ->
                folderIdTo?.let { folderTo ->
                    list.map { it.dictionaryEntry }
                        .let { entries ->
                            dictionaryModel.moveElements(entries, folderTo)
                                .subscribeOn(databaseScheduler)
                                .observeOn(mainScheduler)
                                .subscribe {
                                    // Pending move state is reset only after the repository
                                    // reports completion, followed by a reload of the current
                                    // folder.
                                    updateDictionary(languageModel.currentDictionaryLanguage)
                                    checkedDictionaryList = null
                                    folderIdFrom = null
                                    folderIdTo = null
                                }
                        }
                }
            }
        }
    }

    /**
     * A null list does nothing; an empty list switches the view into selection mode so entries can
     * be picked; a non-empty list removes those entries.
     */
    override fun onRemoveDictionaryClick(checkedList: List<DictionaryEntry>?) {
        checkedList?.apply {
            if (isEmpty()) {
                view.showMoveButtonInDictionary()
                view.enableSelectionModeInDictionary()
            } else {
                dictionaryModel.removeElements(this)
                    .subscribeOn(databaseScheduler)
                    .observeOn(mainScheduler)
                    .subscribe {
                        updateDictionary(languageModel.currentDictionaryLanguage)
                        // Clears any pending move selection, since the removed entries may have
                        // been part of it.
                        checkedDictionaryList = null
                        view.hideMoveButtonInDictionary()
                        view.disableSelectionModeInDictionary()
                    }
            }
        }
    }
}
