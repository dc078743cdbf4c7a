/*
 * Turns settings-sheet events into view calls and LanguageModel updates: the view forwards clicks
 * here, and the presenter stores the chosen native language, refreshes the label, or expands and
 * collapses the sheet.
 */
package acr.browser.lightning.settings

import acr.browser.lightning.dictionary.LanguageModel
import java.util.Locale

class BottomSheetSettingsPresenterImpl(
    val view: BottomSheetSettingsView,
    val languageModel: LanguageModel,
    val onPrivacyClick: () -> Unit
) : BottomSheetSettingsPresenter {

    override fun onBackButtonClick() {
        view.hideSettings()
    }

    override fun onNativeLanguageClick() {
        view.showSelectNativeDialog(getLanguages())
    }

    /**
     * Keeps the first locale for each display language, so two English locales yield one picker
     * entry.
     */
    private fun getLanguages(): List<Locale> {
        return Locale.getAvailableLocales()
            .toList()
            .distinctBy { it.displayLanguage }
    }

    override fun onLanguageSelect(item: SheetSelectionItem) {
        languageModel.setNativeLanguage(Locale(item.key))
        view.updateCurrentNativeLanguage(item.value)
    }

    override fun onInit() {
        view.updateCurrentNativeLanguage(languageModel.nativeLanguageDisplay)
    }

    override fun onPrivacyClick() {
        view.hideSettings()
        onPrivacyClick.invoke()
    }

    override fun onSettingsClick() {
        // Toggles the sheet: expanded collapses, any other state expands.
        if (view.isShow()) {
            view.hideSettings()
        } else {
            view.showSettings()
        }
    }
}
