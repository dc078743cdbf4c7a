package acr.browser.lightning.browser.tabs

import acr.browser.lightning.view.LightningView
import android.graphics.Bitmap

/**
 * Provides a simple model for exposing the state of a tab to the UI layer.
 *
 * @property id the tab's id.
 * @property title the title of the web page the tab is currently showing.
 * @property favicon the favicon of the web page the tab is currently showing.
 * @property isForegroundTab if the tab is the current active tab or not.
 * @property isBook if the tab is showing a book or not.
 * @property bookTitle the title of the book the tab is showing.
 */
data class TabViewState(
    val id: Int,
    val title: String,
    val favicon: Bitmap?,
    val isForegroundTab: Boolean,
    val isBook: Boolean = false,
    val bookTitle:String = "",
)

/**
 * Reads the view once; later view changes need another call.
 */
fun LightningView.asTabViewState() =
    TabViewState(
        id = id,
        title = title,
        favicon = favicon,
        isForegroundTab = isForegroundTab,
        isBook = isBook,
        bookTitle = bookTitle
    )
