/*
 * Defines the screen the start page presenter drives: it receives the refreshed lists, the tab
 * count and a native ad, and carries out navigation requests. Callback lists the item clicks and
 * actions the start page reports to its host.
 */
package acr.browser.lightning.startpage

import acr.browser.lightning.database.HistoryEntry
import android.content.Context
import android.content.Intent
import com.google.android.gms.ads.nativead.NativeAd

interface StartPageView {

    /**
     * The presenter reads this when a native ad arrives, and destroys the ad if it is true.
     */
    val isDestroyed: Boolean

    fun updateFavouriteList(favouriteList: List<HistoryEntry>)

    fun updateHistoryList(historyList: List<HistoryEntry>)

    fun updateNativeAd(ad: NativeAd)

    val context: Context

    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?)

    fun showClearHistoryDialog()

    fun showHistoryPage()

    fun showFileChooser()

    fun showFavourites()

    fun showBooks()

    fun showHistory()

    /**
     * The tab count arrives already converted to text.
     */
    fun updateTabNum(num: String)

    fun update()

    fun updateBooksList(bookList: List<HistoryEntry>)

    interface Callback {


        fun onBooksItemClick(historyEntry: HistoryEntry)

        fun onDisableBrowserFeatures()

        fun onEnableBrowserFeatures()

        fun onImportBookClick()

        fun onFavouriteItemClick(
            historyEntry: HistoryEntry
        )

        fun onHistoryItemClick(
            historyEntry: HistoryEntry
        )

        fun onShowHistoryClick()

        fun onTabsClick()

        fun onSearch(search: String)
    }
}
