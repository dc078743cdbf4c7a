/*
 * Declares the calls a presenter makes on the dictionary bottom sheet, covering list and
 * breadcrumb updates, progress and snackbars, language pickers and drawers, and the selection and
 * move controls.
 */
package acr.browser.lightning.dictionary

import acr.browser.lightning.database.translation_dictionary.DictionaryEntry

import java.util.Locale

interface BottomSheetDictionaryView {

    fun updateDictionary(dictionaryEntries: List<DictionaryEntry>)
    fun updateCurrentFolderPath(currentFolderPath: String)
    fun onBackPressed(): Boolean
    /**
     * Read by onDictionaryClick to decide whether the first load is delayed.
     */
    val isDictionaryAdapterEmpty: Boolean
    fun clearDictionaryList()
    fun onDictionaryButtonClick()
    fun isVisible(): Boolean
    fun showDictionary()
    fun hideDictionary()
    fun updateDictionaryLanguageTitle(languageTitle: String)
    fun updateNativeLanguage()
    fun showSelectNativeLanguage()
    fun hideSelectNativeLanguage()
    fun updateNativeLanguages(list: List<Locale>)
    fun openDictionaryDrawer()
    fun updateDictionaryLanguagesList(list: List<Locale>)
    fun hideLanguageDrawer()
    fun openTabsDrawer()
    fun showDictionaryProgress()
    fun hideDictionaryProgress()
    /**
     * Takes a string resource id, such as the R.string values the presenter passes.
     */
    fun showSnackbar(resource: Int)
    fun showNewWordDialog(currentDictionaryLanguage: String)
    fun showMoveButtonInDictionary()
    fun hideMoveButtonInDictionary()
    fun enableSelectionModeInDictionary()
    fun disableSelectionModeInDictionary()
    fun showMoveToFolderButtonInDictionary()


    interface Callback {
        fun onEnableBrowserFeatures()
        fun onDisableBrowserFeatures()
    }
}
