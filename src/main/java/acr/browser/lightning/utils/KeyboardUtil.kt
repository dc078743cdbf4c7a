/*
 * Detects the soft keyboard by comparing the content view's height with the window's visible
 * frame, and reports the result to a listener after each global layout pass; the dp conversion and
 * root-view helpers feed that check.
 */
package acr.browser.lightning.utils

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.TypedValue
import android.view.View

object KeyboardUtil {

    interface KeyboardVisibilityListener {
        fun onKeyboardVisibilityChanged(keyboardVisible: Boolean)
    }

    fun setKeyboardVisibilityListener(activity: Activity, keyboardVisibilityListener: KeyboardVisibilityListener) {
        val contentView = activity.getRootView()
        // Runs on every layout pass, not only when visibility changes, so the same value can be
        // reported repeatedly.
        contentView.viewTreeObserver.addOnGlobalLayoutListener {
            keyboardVisibilityListener.onKeyboardVisibilityChanged(activity.isKeyboardOpen())
        }
    }
}

fun Context.convertDpToPx(dp: Float): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)
}

fun Activity.getRootView(): View {
    return findViewById<View>(android.R.id.content)
}

fun Activity.isKeyboardOpen(): Boolean {
    val r = Rect()
    this.getRootView().getWindowVisibleDisplayFrame(r)
    // At density 2, a 1800px content view with a 1000px visible frame gives 800, above the 100px
    // threshold, so this returns true.
    val heightDiff = this.getRootView().height - r.height()
    return heightDiff > Math.round(this.convertDpToPx(50f)) // if more than 50 dp, it's probably a keyboard...
}
