/*
 * Records two visits, builds the history page with HistoryPageFactory, and reads every anchor from
 * the written file. It checks that the links come newest first and that both URLs and titles are
 * HTML-escaped.
 */
package acr.browser.lightning.html.history

import acr.browser.lightning.database.history.HistoryDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class HistoryPageFactoryTest {

    @Test
    fun pageLinksTheVisitsNewestFirstWithEscapedTitles() {
        val app = RuntimeEnvironment.getApplication()
        val history = HistoryDatabase(app)
        history.visitHistoryEntry("https://old.com/", "Old").blockingAwait()
        // Gives the second visit a later time, so the newest-first order is fixed.
        Thread.sleep(2)
        history.visitHistoryEntry("https://new.com/?a=1&b=2", "<New>").blockingAwait()

        val url = HistoryPageFactory(app, history).buildPage().blockingGet()
        // buildPage yields a file URL ending in history.html, which File(URI(url)) can open.
        assertTrue(url, url.startsWith("file://") && url.endsWith("/history.html"))
        val links = Regex("<a href=\"([^\"]*)\">([^<]*)</a>").findAll(File(URI(url)).readText())
            .map { it.groupValues[1] to it.groupValues[2] }.toList()
        // The & in the URL becomes &amp;, and the < and > in the title become &lt; and &gt;.
        assertEquals(listOf("https://new.com/?a=1&amp;b=2" to "&lt;New&gt;", "https://old.com/" to "Old"), links)
    }
}
