package acr.browser.lightning.dialog

import android.app.Activity
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

object BrowserDialog {

    /**
     * Shows a dialog with a title, a message and two buttons; a tap runs that button's onClick, and
     * dismissing it otherwise (back, outside) runs [onCancel].
     */
    @JvmStatic
    fun showPositiveNegativeDialog(
        activity: Activity,
        @StringRes title: Int,
        @StringRes message: Int,
        positiveButton: DialogItem,
        negativeButton: DialogItem,
        onCancel: () -> Unit
    ): AlertDialog = AlertDialog.Builder(activity)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positiveButton.title) { _, _ -> positiveButton.onClick() }
        .setNegativeButton(negativeButton.title) { _, _ -> negativeButton.onClick() }
        .setOnCancelListener { onCancel() }
        .show()
}
