/*
 * Binds the settings bottom-sheet layout to a presenter and carries out its commands by changing
 * the sheet's BottomSheetBehavior state. Construction wires the back, native-language and privacy
 * clicks to the presenter and then asks it for the initial language label. The picker lists
 * locales as SheetSelectionItems keyed by language code, and a pick goes back through the
 * presenter.
 */
package acr.browser.lightning.settings

import acr.browser.lightning.R
import acr.browser.lightning.dictionary.LanguageModel
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.util.Locale

class BottomSheetSettingsViewImpl(
    val context: Context,
    val view: View,
    private val languageModel: LanguageModel,
    val onPrivacyClick: () -> Unit,
) : BottomSheetSettingsView {

    /**
     * Declared before the init block so it is already set when init wires the clicks and calls
     * presenter.onInit().
     */
    private val presenter: BottomSheetSettingsPresenter = BottomSheetSettingsPresenterImpl(
        this,
        languageModel,
        onPrivacyClick
    )

    init {
        view.findViewById<ImageView>(R.id.iv_back_button)
            .setOnClickListener { presenter.onBackButtonClick() }
        view.findViewById<CardView>(R.id.cv_settings_native_language)
            .setOnClickListener { presenter.onNativeLanguageClick() }
        view.findViewById<TextView>(R.id.tv_settings_privacy_policy)
            .setOnClickListener { presenter.onPrivacyClick() }
        presenter.onInit()
    }

    override fun onSettingsButtonClick() {
        presenter.onSettingsClick()
    }

    override fun hideSettings() {
        // BottomSheetBehavior.from throws unless the view sits in a CoordinatorLayout with a
        // bottom-sheet behavior attached.
        val bottomSheetBehavior = BottomSheetBehavior.from(view)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    override fun showSettings() {
        val bottomSheetBehavior = BottomSheetBehavior.from(view)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun showSelectNativeDialog(languages: List<Locale>) {
        SheetSelection.Builder(context)
            .title(context.getString(R.string.select_native))
            .items(languages.map {
                // The key is the language code, which onLanguageSelect turns back into a Locale.
                SheetSelectionItem(
                    it.language,
                    it.displayLanguage,
                    context.resources.getIdentifier(
                        "",
                        "drawable",
                        context.packageName
                    )
                )
            })
            .showDraggedIndicator(true)
            .searchEnabled(true)
            .searchNotFoundText(context.getString(R.string.not_found))
            .onItemClickListener { item, _ ->
                presenter.onLanguageSelect(item)
            }
            .show()
    }

    override fun updateCurrentNativeLanguage(value: String) {
        view.findViewById<TextView>(R.id.tv_settings_native_language_name).text =
            "${context.getText(R.string.native_language)} $value"
    }

    /**
     * Only STATE_EXPANDED counts as shown, so a dragging or settling sheet reads as hidden.
     */
    override fun isShow() =
        BottomSheetBehavior.from(view).state == BottomSheetBehavior.STATE_EXPANDED

    /**
     * Returns true when it collapsed the sheet and consumed the back press, and false so the
     * caller handles it.
     */
    override fun onBackPressed(): Boolean {
        return if (isShow()) {
            hideSettings()
            true
        } else {
            false
        }
    }


}
