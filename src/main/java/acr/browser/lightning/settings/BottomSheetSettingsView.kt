/*
 * Operations a presenter drives on the settings bottom sheet, plus the click and back-press entry
 * points.
 */
package acr.browser.lightning.settings

import java.util.Locale

interface BottomSheetSettingsView {

    fun onSettingsButtonClick()

    fun hideSettings()

    fun showSettings()

    fun isShow(): Boolean

    fun showSelectNativeDialog(languages: List<Locale>)

    fun updateCurrentNativeLanguage(value: String)

    fun onBackPressed(): Boolean

}
