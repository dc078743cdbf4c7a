/*
 * Declares the events a settings bottom-sheet presenter handles from its view.
 */
package acr.browser.lightning.settings

interface BottomSheetSettingsPresenter {

    fun onBackButtonClick()

    fun onInit()

    fun onNativeLanguageClick()

    fun onLanguageSelect(item: SheetSelectionItem)

    fun onPrivacyClick()

    fun onSettingsClick()

}
