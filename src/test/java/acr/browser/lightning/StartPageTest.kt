/*
 * Checks the start page of MainActivity and the launch path through SplashActivity. This covers
 * the favourites, books and history lists switched by tabs, removing and clearing history, opening
 * an entry in a WebView tab and recording the visit, the tabs drawer, and the back button. Each
 * test seeds the databases before launchMain and reads titles back from rv_data, the one list
 * every tab fills. ShadowWebView loads nothing, so tests read lastLoadedUrl and call
 * onPageFinished by hand where a finished page matters.
 */
package acr.browser.lightning

import acr.browser.lightning.browser.UserHelper
import acr.browser.lightning.database.books.BooksDatabase
import acr.browser.lightning.database.favourites.FavouritesDatabase
import acr.browser.lightning.database.history.HistoryDatabase
import acr.browser.lightning.splash.SplashActivity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartPageTest {

    private fun MainActivity.list(): RecyclerView = findViewById(R.id.rv_data)

    private fun RecyclerView.titles(): List<String> = (0 until childCount).map {
        getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString()
    }

    /**
     * Null when the first child of content_frame is anything other than a WebView.
     */
    private fun MainActivity.shownWebView(): WebView? =
        findViewById<FrameLayout>(R.id.content_frame).getChildAt(0) as? WebView

    /**
     * Builds the splash from the package's launcher intent, as a cold start would.
     */
    private fun launchSplash(): SplashActivity {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get().also { showWindow(it) }
    }

    @Test
    fun splashOpensMainActivityOnFirstAndLaterLaunches() {
        val first = launchSplash()
        idleUntil { shadowOf(first).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(first).nextStartedActivity.component?.className)

        // Marking the books as copied makes the second launch the later-launch case, which must
        // still reach MainActivity.
        UserHelper.completeCopyBooks(app)
        val later = launchSplash()
        idleUntil { shadowOf(later).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(later).nextStartedActivity.component?.className)
    }

    @Test
    fun listsSwitchByTabAndEntriesRemove() {
        // One entry in each store, so each tab's list has a single known title.
        HistoryDatabase(app).visitHistoryEntry("https://example.org/a", "Page A").blockingAwait()
        FavouritesDatabase(app).visitFavouriteEntry("https://fav.org/", "Fav").repeat(3).blockingAwait()
        BooksDatabase(app).visitBookEntry("file:///books/b.fb2", "b.fb2", true).blockingAwait()
        val activity = launchMain()
        val list = activity.list()
        // Favourites is the list shown at launch.
        idleUntil { list.titles() == listOf("Fav") }

        activity.findViewById<View>(R.id.tv_books).performClick()
        idleUntil { list.titles() == listOf("b.fb2") }

        activity.findViewById<View>(R.id.tv_history).performClick()
        idleUntil { list.titles() == listOf("Page A") }
        // The remove icon deletes from the database, not only from the list, as the count check
        // confirms.
        list.getChildAt(0).findViewById<View>(R.id.iv_remove).performClick()
        idleUntil { list.childCount == 0 }
        assertEquals(0L, HistoryDatabase(app).getHistoryEntriesCount())
    }

    @Test
    fun openingAWebEntryLoadsItInATabAndRecordsTheVisit() {
        FavouritesDatabase(app).visitFavouriteEntry("https://fav.org/x", "Fav").repeat(3).blockingAwait()
        val activity = launchMain()
        idleUntil { activity.list().childCount == 1 }
        activity.list().getChildAt(0).performClick()

        val webView = activity.shownWebView()!!
        // Opening loads the entry's URL. The visit is recorded only after onPageFinished, fired
        // here through the shadow's client.
        assertEquals("https://fav.org/x", shadowOf(webView).lastLoadedUrl)
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://fav.org/x")
        idleUntil { HistoryDatabase(app).getHistoryEntriesCount() == 1L }

        // The app's own pages are never recorded.
        activity.onBackPressed()
        // Back from the page keeps its tab, so the counter still reads 1.
        assertEquals("1", activity.findViewById<TextView>(R.id.tv_tabs).text.toString())
        activity.findViewById<View>(R.id.tv_history).performClick()
        // See more opens the app's own history page in a WebView tab.
        activity.findViewById<View>(R.id.tv_see_more_history).performClick()
        val historyPage = activity.shownWebView()!!
        idleUntil { shadowOf(historyPage).lastLoadedUrl?.endsWith("history.html") == true }
        shadowOf(historyPage).webViewClient.onPageFinished(historyPage, shadowOf(historyPage).lastLoadedUrl)
        // A fixed wait instead of a poll, because the check is that nothing gets added.
        idleFor(300)
        assertEquals(1L, HistoryDatabase(app).getHistoryEntriesCount())
    }

    @Test
    fun clearHistoryAsksAndClearsOnlyOnYes() {
        HistoryDatabase(app).visitHistoryEntry("https://example.org/a", "Page A").blockingAwait()
        val activity = launchMain()
        activity.findViewById<View>(R.id.tv_history).performClick()
        activity.findViewById<View>(R.id.tv_clear_history).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleFor(300)
        assertEquals(1L, HistoryDatabase(app).getHistoryEntriesCount())

        activity.findViewById<View>(R.id.tv_clear_history).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { activity.list().childCount == 0 && HistoryDatabase(app).getHistoryEntriesCount() == 0L }
    }

    @Test
    fun tabsDrawerShowsSwitchesAndClosesTabs() {
        HistoryDatabase(app).visitHistoryEntry("https://one.org/", "One").blockingAwait()
        // The 5 ms gap makes Two the newer entry. The list shows it first, so child 0 below opens
        // two.org.
        Thread.sleep(5)
        HistoryDatabase(app).visitHistoryEntry("https://two.org/", "Two").blockingAwait()
        val activity = launchMain()
        activity.findViewById<View>(R.id.tv_history).performClick()
        idleUntil { activity.list().childCount == 2 }
        // Each opened entry becomes a tab, and back returns to the start page so the next row can
        // be opened, leaving 2 tabs.
        activity.list().getChildAt(0).performClick()
        activity.onBackPressed()
        activity.list().getChildAt(1).performClick()
        activity.onBackPressed()
        assertEquals("2", activity.findViewById<TextView>(R.id.tv_tabs).text.toString())

        activity.findViewById<View>(R.id.view_tabs).performClick()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        idleUntil { drawer.isDrawerOpen(activity.findViewById<View>(R.id.left_drawer)) }
        val tabs = activity.findViewById<RecyclerView>(R.id.rv_tabs)
        idleUntil { tabs.childCount == 2 }
        // Tab 0 holds two.org, the page opened first.
        tabs.getChildAt(0).performClick()
        assertEquals("https://two.org/", shadowOf(activity.shownWebView()!!).lastLoadedUrl)

        // Closing the shown tab returns to the start page with one tab left.
        tabs.getChildAt(0).findViewById<View>(R.id.iv_tab_close).performClick()
        idleUntil { tabs.childCount == 1 }
        assertTrue(activity.findViewById<View>(R.id.start_page).isShown)
        assertEquals("1", activity.findViewById<TextView>(R.id.tv_tabs).text.toString())
    }

    @Test
    fun backGoesThroughPageHistoryThenStartPageThenLeaves() {
        HistoryDatabase(app).visitHistoryEntry("https://one.org/", "One").blockingAwait()
        val activity = launchMain()
        activity.findViewById<View>(R.id.tv_history).performClick()
        idleUntil { activity.list().childCount == 1 }
        activity.list().getChildAt(0).performClick()
        val webView = activity.shownWebView()!!
        // While the WebView can go back, back steps it back once instead of leaving the page.
        shadowOf(webView).setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)

        shadowOf(webView).setCanGoBack(false)
        // With no page history left, back shows the start page. Only a further back finishes the
        // activity.
        activity.onBackPressed()
        assertTrue(activity.findViewById<View>(R.id.start_page).isShown)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
