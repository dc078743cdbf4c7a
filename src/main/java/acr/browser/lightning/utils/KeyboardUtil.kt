package acr.browser.lightning.utils

import android.app.Activity
import android.view.View

object KeyboardUtil {

    interface KeyboardVisibilityListener {
        fun onKeyboardVisibilityChanged(keyboardVisible: Boolean)
    }

    fun setKeyboardVisibilityListener(activity: Activity, keyboardVisibilityListener: KeyboardVisibilityListener) {
        val contentView = activity.findViewById<View>(android.R.id.content)
        // Runs on every global layout pass, so the same visibility value can be reported
        // repeatedly.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener {
            keyboardVisibilityListener.onKeyboardVisibilityChanged(activity.isKeyboardOpen())
        }
    }
}
