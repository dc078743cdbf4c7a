/*
 * Declares the actions that a dictionary bottom sheet forwards to its presenter: choosing the
 * native and dictionary languages, browsing, searching and going back within the dictionary,
 * selecting, removing or moving entries into folders, and adding words and folders.
 */
package acr.browser.lightning.dictionary

import acr.browser.lightning.database.translation_dictionary.DictionaryEntry

import java.util.Locale

interface BottomSheetDictionaryPresenter {

    fun selectNativeLanguageClick()

    fun nativeLanguageSelected(language: Locale)

    fun selectDictionaryLanguageClick(language: Locale)

    fun onBackButtonClick()

    fun openDictionaryDrawer()

    fun searchLanguage(language: String)

    fun onDictionaryClick(dictionaryState: Int)

    fun onDictionaryLongClick()

    fun backInDictionary(dictionaryAdapter: DictionaryAdapter?): Boolean

    fun onLearnWordsClick(dictionaryAdapter: DictionaryAdapter): DictionaryAdapter.DictionaryMode

    fun onRemoveDictionaryClick(checkedList: List<DictionaryEntry>?)

    fun onMoveDictionaryClick(listToMove: List<DictionaryData>?)

    fun onMoveToFolderDictionaryClick()

    fun onFolderClick(currentClickedFolder: DictionaryEntry)

    fun onCancelMoveClick()

    fun addNewFolder(folderName: String)

    /**
     * Unlike the word dialog's callback, this takes separate source and target languages.
     */
    fun addNewWord(wordToTranslate: String, translation: String, languageFrom: String, languageTo: String)

    fun clickNewWord()

    fun dictionaryBurgerClick()

    fun searchInDictionary(searchText: String)

}
