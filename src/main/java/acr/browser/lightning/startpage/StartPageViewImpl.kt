/*
 * Builds the start page from an already-inflated layout and connects it to its presenter. Three
 * HistoryAdapter instances hold the favourites, books and history lists, and one RecyclerView
 * shows whichever adapter the currentTabState field selects. User taps go either to the presenter
 * or to the host Callback. The presenter sends data and tab changes back through the StartPageView
 * methods such as updateHistoryList, showBooks and updateNativeAd. Clearing history runs through a
 * confirmation dialog and an interstitial ad attempt, then a database Completable whose completion
 * refreshes the presenter.
 */
package acr.browser.lightning.startpage

import acr.browser.lightning.R
import acr.browser.lightning.browser.TabsManager
import acr.browser.lightning.database.HistoryEntry
import acr.browser.lightning.database.books.BooksRepository
import acr.browser.lightning.database.favourites.FavouritesRepository
import acr.browser.lightning.database.history.HistoryRepository
import acr.browser.lightning.dialog.BrowserDialog
import acr.browser.lightning.dialog.DialogItem
import acr.browser.lightning.extensions.snackbar
import acr.browser.lightning.favicon.FaviconModel
import acr.browser.lightning.utils.WebUtils
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.yandex.metrica.YandexMetrica
import io.reactivex.Completable
import io.reactivex.Scheduler

/**
 * The activity supplies drawables, colours, dialogs and ads, while callback is the host that
 * receives navigation, item clicks and the browser feature toggles.
 */
class StartPageViewImpl(internal val activity: Activity,
                        private val view: View,
                        private val mainScheduler: Scheduler,
                        private val databaseScheduler: Scheduler,
                        private val networkScheduler: Scheduler,
                        private val mainHandler: Handler,
                        private val tabsManager: TabsManager,
                        private val faviconModel: FaviconModel,
                        private val booksModel: BooksRepository,
                        private val historyModel: HistoryRepository,
                        private val favouritesModel: FavouritesRepository,
                        internal val callback: StartPageView.Callback
) : StartPageView {

    /**
     * Created with this view as its target, so the presenter drives the update and show methods
     * below.
     */
    private val presenter: StartPagePresenterImpl
    /**
     * Stays visible until updateNativeAd hides it and reveals nativeAdView in its place.
     */
    private val pbNativeAdView: ProgressBar
    /**
     * Container for the native ad; the icon, title, description and button are looked up inside it
     * rather than in the root view.
     */
    private val nativeAdView: NativeAdView
    private val nativeBanner: MediaView
    private val nativeIcon: AppCompatImageView
    private val nativeTitle: TextView
    private val nativeDescription: TextView
    private val nativeActionButton: TextView
    /**
     * Shared by all three tabs; updateState swaps its adapter instead of switching between
     * separate lists.
     */
    private val rvData: RecyclerView
    private val tvSeeMoreHistory: TextView
    private val tvClearHistory: TextView
    private val ivSeeMoreHistory: AppCompatImageView
    private val ivClearHistory: AppCompatImageView
    private val viewImport: View
    private val tabFavourites: TextView
    private val tabBooks: TextView
    private val tabHistory: TextView
    /**
     * Displays the open tab count written by updateTabNum.
     */
    private var tvTabs: TextView
    private var viewTabs: View
    /**
     * Keeping one adapter per tab holds each tab's list in memory between switches; each adapter
     * forwards clicks to a different host method and remove method.
     */
    private val historyAdapter: HistoryAdapter
    private val favouriteAdapter: HistoryAdapter
    private val booksAdapter: HistoryAdapter

    private enum class TabState {
        BOOKS, HISTORY, FAVOURITE
    }

    /**
     * Decides which adapter rvData shows and which tab button is highlighted; only the show
     * methods and init assign it.
     */
    private var currentTabState: TabState

    init {
        this.presenter = StartPagePresenterImpl(this, mainScheduler,
                databaseScheduler,
                historyModel, favouritesModel, booksModel,
                tabsManager)
        // Root-level widgets are found in view, and the ad's parts are found within nativeAdView.
        this.pbNativeAdView = view.findViewById(R.id.pb_native_ad_view)
        this.nativeAdView = view.findViewById(R.id.native_ad_view)
        this.nativeBanner = view.findViewById(R.id.native_banner)
        this.nativeIcon = nativeAdView.findViewById(R.id.native_icon)
        this.nativeTitle = nativeAdView.findViewById(R.id.native_title)
        this.nativeDescription = nativeAdView.findViewById(R.id.native_description)
        this.nativeActionButton = nativeAdView.findViewById(R.id.native_action_button)
        this.rvData = view.findViewById(R.id.rv_data)
        this.tvSeeMoreHistory = view.findViewById(R.id.tv_see_more_history)
        this.tvClearHistory = view.findViewById(R.id.tv_clear_history)
        this.ivSeeMoreHistory = view.findViewById(R.id.iv_see_more_history)
        this.ivClearHistory = view.findViewById(R.id.iv_clear_history)
        this.viewImport = view.findViewById(R.id.view_import)
        this.tabFavourites = view.findViewById(R.id.tv_favourites)
        this.tabBooks = view.findViewById(R.id.tv_books)
        this.tabHistory = view.findViewById(R.id.tv_history)
        this.tvTabs = view.findViewById(R.id.tv_tabs)
        this.viewTabs = view.findViewById(R.id.view_tabs)
        // All three adapters get the application context, the favicon model and the network and
        // main schedulers; they differ only in the callback set below.
        this.historyAdapter = HistoryAdapter(activity.applicationContext, faviconModel,
                networkScheduler, mainScheduler)
        this.favouriteAdapter = HistoryAdapter(activity.applicationContext, faviconModel,
                networkScheduler, mainScheduler)
        this.booksAdapter = HistoryAdapter(activity.applicationContext, faviconModel,
                networkScheduler, mainScheduler)

        // Must be assigned before updateState() further down, which reads it; the favourites tab
        // is therefore the first one shown.
        this.currentTabState = TabState.FAVOURITE

        viewTabs.setOnClickListener {
            callback.onTabsClick()
        }

        // Item taps go to the host callback, while remove taps go to the presenter, which owns
        // deletion and refreshing.
        historyAdapter.setCallback(object : HistoryAdapter.Callback {
            override fun onItemClick(historyEntry: HistoryEntry) {
                callback.onHistoryItemClick(historyEntry)
            }

            override fun onItemRemoveClick(historyEntry: HistoryEntry) {
                presenter.onHistoryRemoveClick(historyEntry)
            }

        })

        // Same split as the history adapter, routed to the favourite-specific methods.
        favouriteAdapter.setCallback(object : HistoryAdapter.Callback {
            override fun onItemClick(historyEntry: HistoryEntry) {
                callback.onFavouriteItemClick(historyEntry)
            }

            override fun onItemRemoveClick(historyEntry: HistoryEntry) {
                presenter.onFavouriteRemoveClick(historyEntry)
            }

        })

        // Same split again for books.
        booksAdapter.setCallback(object : HistoryAdapter.Callback {
            override fun onItemClick(historyEntry: HistoryEntry) {
                callback.onBooksItemClick(historyEntry)
            }

            override fun onItemRemoveClick(historyEntry: HistoryEntry) {
                presenter.onBooksRemoveClick(historyEntry)
            }

        })

        // Gives rvData an adapter and sets the tab styling before presenter.init(), so the page is
        // consistent before any data arrives.
        updateState()

        tvSeeMoreHistory.setOnClickListener {
            presenter.onSeeMoreHistoryClick()
        }

        tvClearHistory.setOnClickListener {
            // The analytics event is recorded on every tap, before the presenter runs and whether
            // or not the user later confirms.
            YandexMetrica.reportEvent("clean_history")
            presenter.onClearHistoryClick()
        }

        viewImport.setOnClickListener {
            presenter.onImportFileClick()
        }

        tabFavourites.setOnClickListener {
            presenter.onFavouritesClick()
        }

        tabBooks.setOnClickListener {
            presenter.onBooksClick()
        }

        tabHistory.setOnClickListener {
            presenter.onHistoryClick()
        }

        // Runs last, after every widget, adapter and listener is bound, so any call the presenter
        // makes back into this view finds everything in place.
        presenter.init()
    }

    /**
     * Each show method only changes currentTabState and re-renders; the lists themselves are
     * filled separately by the update methods.
     */
    override fun showHistory() {
        currentTabState = TabState.HISTORY
        updateState()
    }

    override fun showFavourites() {
        currentTabState = TabState.FAVOURITE
        updateState()
    }

    override fun showBooks() {
        currentTabState = TabState.BOOKS
        updateState()
    }

    /**
     * Renders currentTabState. It swaps rvData's adapter and shows the clear and see-more controls
     * only for HISTORY. The selected tab gets the dark background with white text, and the other
     * two get the plain background with color_text_1. Every branch sets all three tabs and all
     * four controls, so the result never depends on the previous state. For example, going from
     * HISTORY to BOOKS hides the four history controls and resets the history tab to the plain
     * style.
     */
    private fun updateState() {
        when (currentTabState) {
            TabState.BOOKS -> {
                rvData.adapter = booksAdapter

                tvClearHistory.visibility = View.GONE
                ivClearHistory.visibility = View.GONE
                tvSeeMoreHistory.visibility = View.GONE
                ivSeeMoreHistory.visibility = View.GONE

                tabBooks.background = ActivityCompat.getDrawable(activity, R.drawable.bg_filter_button_dark)
                tabBooks.setTextColor(activity.resources.getColor(R.color.white))
                tabHistory.background = ActivityCompat.getDrawable(activity, R.drawable.bg_filter_button)
                tabHistory.setTextColor(activity.resources.getColor(R.color.color_text_1))
                tabFavourites.background = ActivityCompat.getDrawable(activity, R.drawable.bg_filter_button)
                tabFavourites.setTextColor(activity.resources.getColor(R.color.color_text_1))
            }
            TabState.HISTORY -> {
                rvData.adapter = historyAdapter

                tvClearHistory.visibility = View.VISIBLE
                ivClearHistory.visibility = View.VISIBLE
                tvSeeMoreHistory.visibility = View.VISIBLE
                ivSeeMoreHistory.visibility = View.VISIBLE

                tabHistory.background = ActivityCompat.getDrawable(activity, R.drawable.bg_filter_button_dark)
                tabHistory.setTextColor(activity.resources.getColor(R.color.white))
                tabBooks.background = ActivityCompat.getDrawable(activity, R.drawable.bg_filter_button)
                tabBooks.setTextColor(activity.resources.getColor(R.color.color_text_1))
                tabFavourites.background = ActivityCompat.getDrawable(activity, R.drawable.bg_filter_button)
                tabFavourites.setTextColor(activity.resources.getColor(R.color.color_text_1))
            }
            TabState.FAVOURITE -> {
                rvData.adapter = favouriteAdapter

                tvClearHistory.visibility = View.GONE
                ivClearHistory.visibility = View.GONE
                tvSeeMoreHistory.visibility = View.GONE
                ivSeeMoreHistory.visibility = View.GONE

                tabFavourites.background = ActivityCompat.getDrawable(activity, R.drawable.bg_filter_button_dark)
                tabFavourites.setTextColor(activity.resources.getColor(R.color.white))
                tabHistory.background = ActivityCompat.getDrawable(activity, R.drawable.bg_filter_button)
                tabHistory.setTextColor(activity.resources.getColor(R.color.color_text_1))
                tabBooks.background = ActivityCompat.getDrawable(activity, R.drawable.bg_filter_button)
                tabBooks.setTextColor(activity.resources.getColor(R.color.color_text_1))
            }
        }
    }

    /**
     * The shown text is read from tabsManager.size() at call time; with three open tabs it shows
     * "3".
     */
    override fun updateTabNum(num: String) {
        tvTabs.text = tabsManager.size().toString()
    }

    /**
     * Each list goes to its own adapter even when that tab is hidden, so switching tabs later
     * shows the latest data without reloading.
     */
    override fun updateHistoryList(historyList: List<HistoryEntry>) {
        historyAdapter.updateList(historyList)
    }

    override fun updateFavouriteList(favouriteList: List<HistoryEntry>) {
        favouriteAdapter.updateList(favouriteList)
    }

    override fun updateBooksList(bookList: List<HistoryEntry>) {
        booksAdapter.updateList(bookList)
    }

    /**
     * Navigation to the full history page is left to the host.
     */
    override fun showHistoryPage() {
        callback.onShowHistoryClick()
    }

    /**
     * Opening a file chooser is left to the host.
     */
    override fun showFileChooser() {
        callback.onImportBookClick()
    }

    /**
     * On Yes, this shows a progress dialog and requests an interstitial ad. It then calls
     * handleClearHistory at the end of each path: ad load failure, failure to show, or dismissal.
     * History is therefore cleared whether or not an ad appears. No and cancel do nothing.
     */
    override fun showClearHistoryDialog() {
        BrowserDialog.showPositiveNegativeDialog(activity, R.string.title_clear_history,
                R.string.dialog_history,
                positiveButton = DialogItem(title = R.string.action_yes) {
                    val dialog = ProgressDialog(activity)
                    dialog.setMessage(activity.getString(R.string.loading_process))
                    dialog.show()
                    val adRequest = AdRequest.Builder().build()
                    InterstitialAd.load(activity, activity.getString(R.string.ad_interstitial_clear_history), adRequest, object : InterstitialAdLoadCallback() {
                        // On load failure, the progress dialog is dropped and history is cleared
                        // straight away, without disabling browser features.
                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            super.onAdFailedToLoad(loadAdError)
                            // Code to be executed when an ad request fails.
                            dialog.dismiss()
                            handleClearHistory()
                        }

                        override fun onAdLoaded(interstitialAd: InterstitialAd) {
                            super.onAdLoaded(interstitialAd)
                            // Code to be executed when an ad finishes loading.
                            dialog.dismiss()
                            // Set before show() so that both show failure and dismissal are
                            // caught. Each path re-enables the browser features disabled just
                            // below and then clears history.
                            interstitialAd.fullScreenContentCallback = object : FullScreenContentCallback() {

                                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                    super.onAdFailedToShowFullScreenContent(adError)
                                    callback.onEnableBrowserFeatures()
                                    handleClearHistory()
                                }

                                override fun onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent()
                                    callback.onEnableBrowserFeatures()
                                    handleClearHistory()
                                }
                            }

                            // Browser features stay disabled while the full-screen ad is up, until
                            // one of the two callbacks above re-enables them.
                            callback.onDisableBrowserFeatures()
                            interstitialAd.show(activity)
                            Toast.makeText(activity, "onAdLoaded()", Toast.LENGTH_SHORT).show()
                        }
                    })
                },
                negativeButton = DialogItem(title = R.string.action_no) {
                }, onCancel = {
        })
    }

    /**
     * Wraps the WebUtils call so nothing is cleared until the Completable is subscribed.
     */
    private fun clearHistory(): Completable {
        return Completable.fromAction { WebUtils.clearHistory(activity, historyModel, databaseScheduler) }
    }

    /**
     * Clears on databaseScheduler, then switches to mainScheduler on completion to show the
     * snackbar and let the presenter reload the lists. It is reached only from the ad paths in
     * showClearHistoryDialog.
     */
    internal fun handleClearHistory() {
        clearHistory().subscribeOn(databaseScheduler)
                .observeOn(mainScheduler)
                .subscribe {
                    activity.snackbar(R.string.message_clear_history)
                    presenter.update()
                }
    }

    override val isDestroyed: Boolean get() = activity.isDestroyed

    /**
     * Passed to the presenter unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        presenter.onActivityResult(requestCode, resultCode, intent)
    }

    override fun update() {
        presenter.update()
    }

    /**
     * Returns the application context rather than the Activity.
     */
    override val context: Context get() = activity.applicationContext

    /**
     * Swaps the progress bar for the ad container and fills the text fields from the ad. It
     * registers the media and call-to-action views before setNativeAd so the ad is bound to them.
     * When the ad has no icon, the icon view is hidden instead.
     */
    override fun updateNativeAd(ad: NativeAd) {
        pbNativeAdView.visibility = View.GONE
        nativeAdView.visibility = View.VISIBLE
        nativeTitle.text = ad.headline
        nativeDescription.text = ad.body
        nativeActionButton.text = ad.callToAction
        if (ad.icon != null) {
            nativeIcon.setImageDrawable(ad.icon.drawable)
        } else {
            nativeIcon.visibility = View.GONE
        }
        nativeAdView.mediaView = nativeBanner
        nativeAdView.callToActionView = nativeActionButton
        nativeAdView.setNativeAd(ad)
    }
}
