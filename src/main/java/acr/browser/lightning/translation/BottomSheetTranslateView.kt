/*
 * Contract for a view that shows or hides a bottom translation menu.
 */
package acr.browser.lightning.translation

interface BottomSheetTranslateView {
    fun showTranslateBottomMenu(wordToTranslate: String)
    fun hideTranslateBottomMenu()
}
