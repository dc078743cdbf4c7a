/*
 * Contract for a dictionary tutorial: start() runs it, and Callback reports completion.
 */
package acr.browser.lightning.browser.tutorial

import android.content.Context

interface DictionaryTutorialView {
    val context: Context

    fun start()

    interface Callback {
        fun onCompleteTutorial()
    }
}
