package acr.browser.lightning.utils

import android.content.Context
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt

object ThemeUtils {

    /**
     * The colour that the context's theme gives the attribute [attrResId]; 0 when unset.
     */
    @JvmStatic
    @ColorInt
    fun getColor(context: Context, @AttrRes attrResId: Int): Int {
        val attributes = context.obtainStyledAttributes(intArrayOf(attrResId))
        try {
            return attributes.getColor(0, 0)
        } finally {
            attributes.recycle()
        }
    }
}
