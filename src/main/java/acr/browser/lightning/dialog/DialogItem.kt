package acr.browser.lightning.dialog

import androidx.annotation.StringRes

/**
 * A dialog button: its label and what a tap does.
 */
class DialogItem(
    @StringRes val title: Int,
    val onClick: () -> Unit
)
