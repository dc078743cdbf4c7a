/*
 * Runs the browser screen. onCreate opens the databases, finds the layout's views and builds the
 * start page, dictionary, settings and translate bottom sheets on shared schedulers and one
 * TabsManager; the activity then turns their callbacks into tab, book and translation actions. The
 * content frame holds either the start page or the current tab's view, and other methods treat a
 * tab as shown only while its view has a parent. Every URL, history page and book opens through
 * openTab, and the new tab is made current before its initializer runs, so the book callbacks can
 * fill that same tab. Visits are written on a single-thread scheduler, and the tabs drawer redraws
 * on every change in the tab count.
 */
package acr.browser.lightning

import acr.browser.lightning.book.BaseBookView
import acr.browser.lightning.browser.TabsManager
import acr.browser.lightning.browser.UserHelper
import acr.browser.lightning.browser.activity.UrlUtils
import acr.browser.lightning.browser.tabs.TabViewState
import acr.browser.lightning.browser.tabs.asTabViewState
import acr.browser.lightning.browser.tutorial.StartPageTutorialView
import acr.browser.lightning.browser.tutorial.StartPageTutorialViewImpl
import acr.browser.lightning.database.HistoryEntry
import acr.browser.lightning.database.books.BooksDatabase
import acr.browser.lightning.database.favourites.FavouritesDatabase
import acr.browser.lightning.database.history.HistoryDatabase
import acr.browser.lightning.database.translation_dictionary.DictionaryDatabase
import acr.browser.lightning.dictionary.BottomSheetDictionaryView
import acr.browser.lightning.dictionary.BottomSheetDictionaryViewImpl
import acr.browser.lightning.dictionary.LanguageModel
import acr.browser.lightning.favicon.FaviconModel
import acr.browser.lightning.html.history.HistoryPageFactory
import acr.browser.lightning.preference.UserPreferences
import acr.browser.lightning.settings.BottomSheetSettingsViewImpl
import acr.browser.lightning.startpage.StartPageView
import acr.browser.lightning.startpage.StartPageViewImpl
import acr.browser.lightning.translation.BottomSheetTranslateViewImpl
import acr.browser.lightning.view.BackgroundDrawable
import acr.browser.lightning.view.BookInitializer
import acr.browser.lightning.view.EpubBookView
import acr.browser.lightning.view.Fb2BookView
import acr.browser.lightning.view.HistoryPageInitializer
import acr.browser.lightning.view.LightningView
import acr.browser.lightning.view.TabInitializer
import acr.browser.lightning.view.UrlInitializer
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.documentfile.provider.DocumentFile
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import java.util.concurrent.Executors

/**
 * The browser's start: builds the program's classes, joins them on its layout and answers their
 * callbacks.
 */
class MainActivity : AppCompatActivity(), StartPageView.Callback, BottomSheetDictionaryView.Callback,
    StartPageTutorialView.Callback, BookInitializer.OpenBookCallback, BaseBookView.OnTextListener {

    private val mainScheduler = AndroidSchedulers.mainThread()
    /**
     * A single thread, so database work subscribed here, such as the chained history and
     * favourites writes, runs one task after another and never in parallel.
     */
    private val databaseScheduler = Schedulers.from(Executors.newSingleThreadExecutor())
    /**
     * Disk and network work both use the same io pool.
     */
    private val diskScheduler = Schedulers.io()
    private val networkScheduler = Schedulers.io()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The start page gets this same instance, so it and the activity see the same current tab.
     */
    private val tabsManager = TabsManager()
    private val faviconModel = FaviconModel()

    private lateinit var booksModel: BooksDatabase
    private lateinit var favouritesModel: FavouritesDatabase
    private lateinit var historyModel: HistoryDatabase
    private lateinit var dictionaryModel: DictionaryDatabase
    private lateinit var languageModel: LanguageModel

    private lateinit var drawerLayout: DrawerLayout
    private lateinit var contentFrame: FrameLayout
    private lateinit var startPage: View
    private lateinit var tabsList: RecyclerView
    lateinit var startPageView: StartPageViewImpl
    lateinit var dictionaryView: BottomSheetDictionaryViewImpl
    lateinit var settingsView: BottomSheetSettingsViewImpl
    lateinit var translateView: BottomSheetTranslateViewImpl
    /**
     * Set only when the hello tutorial starts in onCreate. While it is visible, it takes text
     * selections and add-to-dictionary clicks ahead of the normal handlers.
     */
    var startPageTutorialView: StartPageTutorialView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The databases are built before the views because the view constructors below take them.
        booksModel = BooksDatabase(application)
        favouritesModel = FavouritesDatabase(application)
        historyModel = HistoryDatabase(application)
        dictionaryModel = DictionaryDatabase(application)
        languageModel = LanguageModel(UserPreferences(application), application)

        drawerLayout = findViewById(R.id.drawer_layout)
        contentFrame = findViewById(R.id.content_frame)
        startPage = findViewById(R.id.start_page)
        tabsList = findViewById(R.id.rv_tabs)
        tabsList.adapter = TabsAdapter()

        startPageView = StartPageViewImpl(
            this, startPage, mainScheduler, databaseScheduler, networkScheduler, mainHandler,
            tabsManager, faviconModel, booksModel, historyModel, favouritesModel, this
        )
        dictionaryView = BottomSheetDictionaryViewImpl(
            this, findViewById(R.id.bottom_sheet_dictionary), findViewById(R.id.coordinator_layout),
            drawerLayout, findViewById(R.id.language_drawer), findViewById(R.id.left_drawer),
            findViewById(R.id.rv_dictionary_languages), mainHandler, dictionaryModel, languageModel,
            mainScheduler, databaseScheduler, this
        )
        // The trailing lambda opens the bundled privacy policy page in a new tab.
        settingsView = BottomSheetSettingsViewImpl(this, findViewById(R.id.bottom_sheet_settings), languageModel) {
            openTab(UrlInitializer(PRIVACY_POLICY_URL))
        }
        translateView = BottomSheetTranslateViewImpl(
            this, findViewById(R.id.cv_bottom_sheet_translate), languageModel, dictionaryModel,
            mainScheduler, databaseScheduler, object : BottomSheetTranslateViewImpl.Callback {
                override fun onAddToDictionaryClick() {
                    val tutorial = startPageTutorialView
                    // While the tutorial is on screen, it handles the click instead of
                    // translateView.addToDictionary.
                    if (tutorial != null && tutorial.isVisible) tutorial.onAddToDictionaryClick()
                    else translateView.addToDictionary()
                }
            })

        findViewById<View>(R.id.tv_dictionary_button).setOnClickListener { dictionaryView.onDictionaryButtonClick() }
        findViewById<View>(R.id.tv_settings_button).setOnClickListener { settingsView.onSettingsButtonClick() }
        // TabsManager calls the listener right away with the current count, so the drawer list is
        // drawn once here and then again on every later change.
        tabsManager.addTabNumberChangedListener { tabsList.adapter?.notifyDataSetChanged() }

        // The tutorial is built and started only when UserHelper asks for it. Otherwise
        // startPageTutorialView stays null.
        if (UserHelper.isNeedHelloTutorial(this)) {
            startPageTutorialView = StartPageTutorialViewImpl(
                this, drawerLayout, languageModel, dictionaryModel, favouritesModel, booksModel,
                mainScheduler, databaseScheduler, this
            ).also { it.start() }
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the start page each time the activity comes back to the foreground.
        startPageView.update()
    }

    override fun onBackPressed() {
        // Null while the start page fills the frame, because showStartPage detached the tab's
        // view.
        val shownTab = tabsManager.currentTab?.takeIf { it.view.parent != null }
        when {
            // The order is fixed: settings and dictionary sheets first (each returns true when it
            // used the press), then the translate sheet, then the shown tab's own history, then
            // back to the start page. The activity's default back runs only when the start page is
            // showing.
            settingsView.onBackPressed() -> Unit
            dictionaryView.onBackPressed() -> Unit
            translateView.isShown -> translateView.hideTranslateBottomMenu()
            shownTab != null && shownTab.canGoBack() -> shownTab.goBack()
            // A tab with no history left is hidden, not closed, and it stays in the drawer list.
            shownTab != null -> showStartPage()
            else -> super.onBackPressed()
        }
    }

    /**
     * A selection in a WebView (a web tab or an EPUB) is read with JavaScript and translated.
     */
    override fun onActionModeStarted(mode: ActionMode?) {
        super.onActionModeStarted(mode)
        val tutorial = startPageTutorialView
        // While the tutorial is visible, it alone receives the selection.
        if (tutorial != null && tutorial.isVisible) {
            tutorial.onActionModeStarted(mode)
            return
        }
        val tab = tabsManager.currentTab ?: return
        val bookView = tab.bookView as? BaseBookView
        // A book view sees the action mode before its text is read.
        bookView?.onActionModeStarted(mode)
        // A book view that gives no WebView for selection ends here, and no JavaScript runs. A web
        // tab uses its own WebView.
        val webView = if (bookView != null) bookView.getWebViewForSelection() ?: return else tab.webView
        webView.evaluateJavascript("window.getSelection().toString()") { value ->
            val text = JSONArray("[$value]").optString(0).trim()
            if (text.isNotEmpty()) {
                // Finishing the mode closes the selection toolbar before the translate sheet
                // opens. Empty text leaves the toolbar open.
                mode?.finish()
                translateView.showTranslateBottomMenu(text)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the start page first, whatever its request code. Only a successful
        // import with a uri continues below.
        startPageView.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode != REQUEST_IMPORT_BOOK || resultCode != RESULT_OK || uri == null) return
        // The document's display name is used, or else the uri's last path segment. With neither,
        // nothing opens. The name's extension later picks the book type.
        val name = DocumentFile.fromSingleUri(this, uri)?.name ?: uri.lastPathSegment ?: return
        // Kept readable after a restart, so the book opens again from Books.
        contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The uri string becomes the key stored in books, favourites and history.
        openBook(uri.toString(), name)
    }

    private fun openTab(tabInitializer: TabInitializer) {
        // recordVisit is passed as the tab's page-finished callback.
        val tab = tabsManager.newTab(this, tabInitializer, faviconModel) { recordVisit(it) }
        // A PDF's tab is closed again by its initializer.
        if (tab in tabsManager.allTabs()) showTab(tab)
    }

    private fun showTab(tab: LightningView) {
        tabsManager.switchToTab(tab)
        // removeAllViews also takes the start page out. The tab's view is detached from any old
        // parent because Android refuses to add a view that already has one.
        contentFrame.removeAllViews()
        (tab.view.parent as? ViewGroup)?.removeView(tab.view)
        contentFrame.addView(tab.view)
        // Redraws the drawer so the highlight moves to this tab.
        tabsList.adapter?.notifyDataSetChanged()
    }

    private fun showStartPage() {
        // This detaches the current tab's view, which is how onBackPressed and closeTab tell that
        // it is no longer shown.
        contentFrame.removeAllViews()
        contentFrame.addView(startPage)
        startPageView.update()
    }

    private fun closeTab(tab: LightningView) {
        // Read before deleteTab destroys the tab. Closing a tab in the background leaves the frame
        // as it is.
        val shown = tab.view.parent != null
        tabsManager.deleteTab(tab)
        if (shown) showStartPage()
    }

    /**
     * A finished web page goes into history and favourites; the app's own pages, special or in its
     * assets, don't.
     */
    private fun recordVisit(tab: LightningView) {
        val url = tab.webView.url ?: return
        if (tab.isBook || UrlUtils.isSpecialUrl(url) || url.startsWith(ASSET_URL)) return
        // History is written first, then favourites, on the database thread. A failure is only
        // printed.
        historyModel.visitHistoryEntry(url, tab.title)
            .andThen(favouritesModel.visitFavouriteEntry(url, tab.title))
            .subscribeOn(databaseScheduler)
            .subscribe({}, { it.printStackTrace() })
    }

    private fun openBook(uri: String, title: String) {
        // For example, "novel.fb2" gives "FB2". A name with no dot gives the whole name in upper
        // case.
        val type = title.substringAfterLast('.').uppercase()
        // The writes run in the background, and the tab opens without waiting for them.
        booksModel.visitBookEntry(uri, title, true)
            .andThen(favouritesModel.visitFavouriteEntry(uri, title, true))
            .andThen(historyModel.visitHistoryEntry(uri, title, true))
            .subscribeOn(databaseScheduler)
            .subscribe({}, { it.printStackTrace() })
        // this is the OpenBookCallback, whose openFb2, openEpub and openPdf follow below.
        openTab(BookInitializer(type, title, uri, this))
    }

    private fun openEntry(historyEntry: HistoryEntry) {
        if (historyEntry.isBook) openBook(historyEntry.url, historyEntry.title)
        else openTab(UrlInitializer(historyEntry.url))
    }

    private fun showBookInCurrentTab(bookView: View, bookTitle: String) {
        // This relies on the current tab being the one openTab has just created.
        val tab = tabsManager.currentTab ?: return
        // The book fields are set before showTab, so the drawer redraw there shows the book title
        // and book icon.
        tab.bookView = bookView
        tab.isBook = true
        tab.bookTitle = bookTitle
        showTab(tab)
    }

    override fun openFb2(uri: String, bookTitle: String) {
        val bookView = Fb2BookView(this)
        bookView.setOnTextListener(this)
        // Shown first, so the saved scroll is restored after the view's first layout.
        showBookInCurrentTab(bookView, bookTitle)
        bookView.updateView(bookTitle, Uri.parse(uri))
    }

    override fun openEpub(uri: String, bookTitle: String) {
        // No text listener is set, so EPUB selections reach the translator through
        // onActionModeStarted.
        val bookView = EpubBookView(this)
        showBookInCurrentTab(bookView, bookTitle)
        bookView.updateView(bookTitle, Uri.parse(uri))
    }

    /**
     * No PDF view exists, so the file goes to the system.
     */
    override fun openPdf(uri: String, bookTitle: String) {
        // closeTab shows the start page if that tab was on screen.
        tabsManager.currentTab?.let { closeTab(it) }
        try {
            // The read grant lets the receiving app open a content uri that this activity was
            // given access to.
            startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(uri), "application/pdf")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        } catch (e: ActivityNotFoundException) {
            // When no app can open the file, the failure is only logged.
            Log.w(TAG, "No app opens $bookTitle", e)
        }
    }

    override fun onTextSelected(text: String?) {
        // A null or blank selection is ignored.
        if (!text.isNullOrBlank()) translateView.showTranslateBottomMenu(text.trim())
    }

    /**
     * Books, favourites and history items all go through openEntry, which uses isBook to choose
     * between book and web page.
     */
    override fun onBooksItemClick(historyEntry: HistoryEntry) = openEntry(historyEntry)

    override fun onFavouriteItemClick(historyEntry: HistoryEntry) = openEntry(historyEntry)

    override fun onHistoryItemClick(historyEntry: HistoryEntry) = openEntry(historyEntry)

    /**
     * Only the current tab is paused. Other open tabs are left as they are.
     */
    override fun onDisableBrowserFeatures() {
        tabsManager.currentTab?.onPause()
    }

    override fun onEnableBrowserFeatures() {
        tabsManager.currentTab?.onResume()
    }

    override fun onImportBookClick() {
        // Any file type can be picked. The result comes back to onActivityResult under
        // REQUEST_IMPORT_BOOK.
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("*/*")
        startActivityForResult(intent, REQUEST_IMPORT_BOOK)
    }

    override fun onShowHistoryClick() {
        // The history page is built on the io pool and delivered on the main thread.
        openTab(HistoryPageInitializer(HistoryPageFactory(application, historyModel), diskScheduler, mainScheduler))
    }

    override fun onTabsClick() {
        dictionaryView.openTabsDrawer()
    }

    override fun onSearch(search: String) {
        // The search text goes to UrlInitializer unchanged.
        openTab(UrlInitializer(search))
    }

    override fun onUpdateFavouriteList() {
        startPageView.update()
    }

    override fun onCompleteTutorial() {
        UserHelper.completeHelloTutorial(this)
    }

    override fun onTranslateWord(word: String) {
        translateView.showTranslateBottomMenu(word)
    }

    override fun onClickAddToDictionary() {
        translateView.addToDictionary()
    }

    /**
     * The tabs drawer's list: title or book title, favicon, and the foreground tab highlighted.
     */
    private inner class TabsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Each row is inflated from item_tab. Its views are looked up again on every bind.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object :
            RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_tab, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Positions index allTabs() directly, and getItemCount reads the same list's size.
            val tab = tabsManager.allTabs()[position]
            val state: TabViewState = tab.asTabViewState()
            val itemView = holder.itemView
            itemView.findViewById<TextView>(R.id.tv_tab_title).text = if (state.isBook) state.bookTitle else state.title
            val favicon = itemView.findViewById<ImageView>(R.id.iv_tab_favicon)
            // A book always shows the book icon. Otherwise the site's favicon is used, or the
            // generic page icon when there is none.
            if (state.isBook) favicon.setImageResource(R.drawable.bb_action_book)
            else if (state.favicon != null) favicon.setImageBitmap(state.favicon)
            else favicon.setImageResource(R.drawable.ic_webpage)
            // Each bind gets a new drawable, and the foreground tab's drawable starts its
            // transition with a duration of 0.
            itemView.background = BackgroundDrawable(itemView.context).apply {
                if (state.isForegroundTab) startTransition(0)
            }
            // A tap brings the tab to the front and closes the drawer.
            itemView.setOnClickListener {
                showTab(tab)
                drawerLayout.closeDrawer(findViewById<View>(R.id.left_drawer))
            }
            // Closing from the list shows the start page only if this tab was on screen.
            itemView.findViewById<View>(R.id.iv_tab_close).setOnClickListener { closeTab(tab) }
        }

        override fun getItemCount() = tabsManager.size()
    }

    companion object {
        /**
         * Shared by onImportBookClick and onActivityResult.
         */
        const val REQUEST_IMPORT_BOOK = 1001
        private const val TAG = "MainActivity"
        private const val ASSET_URL = "file:///android_asset/"
        /**
         * This sits under ASSET_URL, so recordVisit never records it.
         */
        const val PRIVACY_POLICY_URL = "${ASSET_URL}privacy_policy.html"
    }
}
