/*
 * Fades a background from transparent to the theme's selected color, with a flag that makes
 * repeated or unmatched transition calls do nothing.
 */
package acr.browser.lightning.view

import acr.browser.lightning.R
import acr.browser.lightning.utils.ThemeUtils
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import androidx.core.content.ContextCompat

class BackgroundDrawable(context: Context) :
    TransitionDrawable(
        arrayOf<Drawable>(
            ColorDrawable(ContextCompat.getColor(context, R.color.transparent)),
            ColorDrawable(ThemeUtils.getColor(context, R.attr.selectedBackground))
        )
    ) {

    private var isSelected = false

    /**
     * Starts the fade only when not already selected, so a second call doesn't jump back to
     * transparent and replay it.
     */
    override fun startTransition(durationMillis: Int) {
        if (!isSelected) {
            super.startTransition(durationMillis)
        }
        isSelected = true
    }

    /**
     * Reverses only from the selected state, keeping fades paired.
     */
    override fun reverseTransition(duration: Int) {
        if (isSelected) {
            super.reverseTransition(duration)
        }
        isSelected = false
    }

}
