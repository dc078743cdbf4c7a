/*
 * Loads the start page's books, favourites and history on the database scheduler and hands the
 * results to a StartPageView on the main scheduler. It also keeps the view's tab counter current
 * and loads one native ad. update() refreshes every section. The click handlers do one of three
 * things: reload a section with filter flags, delete an entry and then reload its section, or ask
 * the view to navigate. A failed query only prints its stack trace and leaves the view's current
 * list as it is.
 */
package acr.browser.lightning.startpage

import acr.browser.lightning.R
import acr.browser.lightning.browser.TabsManager
import acr.browser.lightning.database.HistoryEntry
import acr.browser.lightning.database.books.BooksRepository
import acr.browser.lightning.database.favourites.FavouritesRepository
import acr.browser.lightning.database.history.HistoryRepository
import android.content.Intent
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAdOptions
import io.reactivex.Scheduler

class StartPagePresenterImpl(
    private val view: StartPageView,
    private val mainScheduler: Scheduler,
    private val databaseScheduler: Scheduler,
    private val historyModel: HistoryRepository,
    private val favouritesModel: FavouritesRepository,
    private val booksModel: BooksRepository,
    private val tabsManager: TabsManager
) {
    /**
     * Assigned only in updateAd(), which init() calls. Reading it before init() throws, because
     * the property is lateinit.
     */
    lateinit var adLoader: AdLoader

    fun update() {
        updateBooks()
        updateFavourite()
        updateHistory()
        updateTabNum()
    }

    /**
     * Set on the first update(), so later update() calls don't add more listeners.
     */
    private var tabNumListened = false

    private fun updateTabNum() {
        // One listener, registered at the first update(), hears the count and every change of it.
        if (tabNumListened) return
        tabNumListened = true
        tabsManager.addTabNumberChangedListener {
            view.updateTabNum(it.toString())
        }
    }


    private fun updateBooks(
        filesOnly: Boolean = false,
        webOnly: Boolean = false,
    ) {
        // Fetches up to 20 book entries. Each entry is converted to a HistoryEntry with false as
        // its third argument, so the view gets the same item type in every section.
        booksModel.topBookEntries(20, 1, filesOnly, webOnly)
            .subscribeOn(databaseScheduler)
            .observeOn(mainScheduler)
            .subscribe({
                // A null result is skipped, so the view keeps whatever list it showed before.
                if (it != null) {
                    view.updateBooksList(it.map {
                        HistoryEntry(it.url, it.title, false, it.isBook, it.lastTimeVisited)
                    })
                }
            }, { it.printStackTrace() })
    }


    private fun updateFavourite(
        filesOnly: Boolean = false,
        webOnly: Boolean = false,
    ) {
        // Fetches up to 6 favourite entries, mapped to HistoryEntry the same way as books.
        favouritesModel.topFavouriteEntries(6, 2, filesOnly, webOnly)
            .subscribeOn(databaseScheduler)
            .observeOn(mainScheduler)
            .subscribe({
                if (it != null) {
                    view.updateFavouriteList(it.map {
                        HistoryEntry(it.url, it.title, false, it.isBook, it.lastTimeVisited)
                    })
                }
            }, { it.printStackTrace() })
    }

    private fun updateHistory(
        filesOnly: Boolean = false,
        webOnly: Boolean = false,
    ) {
        // Fetches the 4 most recently visited history entries, already of type HistoryEntry.
        historyModel.lastVisitedHistoryEntries(4, filesOnly, webOnly)
            .subscribeOn(databaseScheduler)
            .observeOn(mainScheduler)
            .subscribe({
                if (it != null) {
                    view.updateHistoryList(it)
                }
            }, { it.printStackTrace() })
    }

    private fun updateAd() {

        adLoader = AdLoader.Builder(
            view.context, view.context.getString(R.string.native_start_page)
        )
            .forNativeAd { ad ->
                if (!adLoader.isLoading) {
                    view.updateNativeAd(ad)
                }
                if (view.isDestroyed) {
                    ad.destroy()
                }
            }
            .withAdListener(object : AdListener() {
                // A failed load is ignored, so the view shows no ad.
                override fun onAdFailedToLoad(adError: LoadAdError) {}
            })
            .withNativeAdOptions(NativeAdOptions.Builder().build()).build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    fun onHistoryRemoveClick(historyEntry: HistoryEntry) {
        // Deletes by URL and reloads the history only if the delete succeeds. The reload uses no
        // filters, so any files-only or web-only filter is dropped.
        historyModel.deleteHistoryEntry(historyEntry.url)
            .subscribeOn(databaseScheduler)
            .observeOn(mainScheduler)
            .subscribe({
                updateHistory()
            }, { it.printStackTrace() })
    }

    fun onFavouriteRemoveClick(historyEntry: HistoryEntry) {
        // Matches the entry by both URL and isBook, then reloads the favourites without filters.
        favouritesModel.deleteFavouriteEntry(historyEntry.url, historyEntry.isBook)
            .subscribeOn(databaseScheduler)
            .observeOn(mainScheduler)
            .subscribe({
                updateFavourite()
            }, { it.printStackTrace() })
    }

    fun init() {
        updateAd()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
    }

    fun onSeeMoreHistoryClick() {
        view.showHistoryPage()
    }

    fun onClearHistoryClick() {
        view.showClearHistoryDialog()
    }

    fun onImportFileClick() {
        view.showFileChooser()
    }

    fun onFavouritesFilesOnlyClick() {
        // Only filesOnly is set to true. The filter stays in effect until the next unfiltered
        // reload, such as update() or onFavouritesClick().
        updateFavourite(filesOnly = true)
    }

    fun onFavouritesWebOnlyClick() {
        updateFavourite(webOnly = true)
    }

    fun onHistoryFilesOnlyClick() {
        updateHistory(filesOnly = true)
    }

    fun onHistoryWebOnlyClick() {
        updateHistory(webOnly = true)
    }

    /**
     * The reload is asynchronous, so the section may show its old contents until the query
     * returns.
     */
    fun onFavouritesClick() {
        updateFavourite()
        view.showFavourites()
    }

    fun onBooksClick() {
        updateBooks()
        view.showBooks()
    }

    fun onHistoryClick() {
        updateHistory()
        view.showHistory()
    }

    fun onBooksRemoveClick(historyEntry: HistoryEntry) {
        // Matches the entry by both URL and isBook, and reloads the books list only after the
        // delete succeeds.
        booksModel.deleteBookEntry(historyEntry.url, historyEntry.isBook)
            .subscribeOn(databaseScheduler)
            .observeOn(mainScheduler)
            .subscribe({
                updateBooks()
            }, { it.printStackTrace() })

    }
}
