/*
 * Exercises HistoryDatabase on the Robolectric application. Visits are recorded with blockingAwait
 * and read back as URL lists. The tests cover newest-first ordering, the count limit, revisits,
 * the files and web filters, search, and deletion followed by reuse.
 */
package acr.browser.lightning.database

import acr.browser.lightning.database.history.HistoryDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HistoryDatabaseTest {

    private val db = HistoryDatabase(RuntimeEnvironment.getApplication())

    private fun visit(url: String, title: String = url, isBook: Boolean = false) {
        Thread.sleep(2) // distinct visit times
        db.visitHistoryEntry(url, title, isBook).blockingAwait()
    }

    /**
     * count, filesOnly and webOnly pass straight through to lastVisitedHistoryEntries; by default
     * there is no filter and the limit is ten.
     */
    private fun urls(count: Int = 10, filesOnly: Boolean = false, webOnly: Boolean = false) =
        db.lastVisitedHistoryEntries(count, filesOnly, webOnly).blockingGet().map { it.url }

    @Test
    fun newestFirstLimitedAndRevisitMovesUpWithNewTitle() {
        visit("http://a.com/1"); visit("http://b.com/2"); visit("http://c.com/3")
        visit("http://a.com/1", "A again")
        // Worked: visits to a, b, c and then a again make a the newest and c next, while the limit
        // of 2 drops b. The revisit updates a's row instead of adding one, so the count stays 3.
        assertEquals(listOf("http://a.com/1", "http://c.com/3"), urls(2))
        assertEquals(3L, db.getHistoryEntriesCount())
        // The revisit's title replaces the old one.
        assertEquals("A again", db.lastHundredVisitedHistoryEntries().blockingGet()[0].title)
    }

    @Test
    fun filesAndWebFilters() {
        visit("http://web.com/"); visit("file:///book.fb2", "Book", isBook = true)
        assertEquals(listOf("file:///book.fb2"), urls(filesOnly = true))
        assertEquals(listOf("http://web.com/"), urls(webOnly = true))
        // With no filter, both entries come back, the later book visit first.
        assertEquals(listOf("file:///book.fb2", "http://web.com/"), urls())
    }

    @Test
    fun searchTakesTheQueryAsAValue() {
        // An apostrophe in the search text still matches, so the query text does not end up
        // cutting the search short.
        visit("http://x.com/", "Tom's page"); visit("http://y.com/", "Other")
        assertEquals(listOf("http://x.com/"),
            db.findHistoryEntriesContaining("Tom's").blockingGet().map { it.url })
    }

    @Test
    fun deleteOneThenAllAndTheDatabaseWorksAgain() {
        visit("http://a.com/"); visit("http://b.com/")
        db.deleteHistoryEntry("http://a.com/").blockingAwait()
        assertEquals(listOf("http://b.com/"), urls())
        db.deleteHistory().blockingAwait()
        assertEquals(0L, db.getHistoryEntriesCount())
        visit("http://c.com/")
        // After deleteHistory, new visits are recorded and listed again.
        assertEquals(listOf("http://c.com/"), urls())
    }
}
