package acr.browser.lightning.extensions

import android.app.Activity
import android.view.View
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar

/**
 * Shows the string [resource] in a short Snackbar at the bottom of the activity's content.
 */
fun Activity.snackbar(@StringRes resource: Int) {
    Snackbar.make(findViewById<View>(android.R.id.content), resource, Snackbar.LENGTH_SHORT).show()
}
