/*
 * Contract for the start-page tutorial: the view exposes context and visibility, and Callback
 * reports list updates, translations, add clicks and completion.
 */
package acr.browser.lightning.browser.tutorial

import android.content.Context
import android.view.ActionMode

interface StartPageTutorialView {
    val context: Context
    val isVisible: Boolean

    fun onActionModeStarted(mode: ActionMode?)

    fun start()
    fun onAddToDictionaryClick()

    interface Callback {
        fun onUpdateFavouriteList()
        fun onCompleteTutorial()
        fun onTranslateWord(word: String)
        fun onClickAddToDictionary()
    }
}
