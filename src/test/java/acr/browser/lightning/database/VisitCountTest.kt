/*
 * Records visits in FavouritesDatabase and BooksDatabase, then reads the top entries back through
 * a minimum visit count. It shows how visits are grouped: web pages by host and file books by full
 * URL. The third flag of the top-entries query limits the result to file entries.
 */
package acr.browser.lightning.database

import acr.browser.lightning.database.books.BooksDatabase
import acr.browser.lightning.database.favourites.FavouritesDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Web pages count per host, books per full url; the start page lists only the visited enough. */
@RunWith(RobolectricTestRunner::class)
class VisitCountTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun favouritesCountWebPagesByHostAndBooksByUrl() {
        val db = FavouritesDatabase(app)
        // Three different paths on a.com merge into one a.com entry with a visit count of 3.
        listOf("https://a.com/x", "https://a.com/y", "https://a.com/z").forEach {
            db.visitFavouriteEntry(it, "A").blockingAwait()
        }
        repeat(2) { db.visitFavouriteEntry("https://b.com/", "B").blockingAwait() }
        // The trailing true marks the visit as a book; three visits to one.fb2 count under its
        // full URL.
        repeat(3) { db.visitFavouriteEntry("file:///one.fb2", "One", true).blockingAwait() }
        // Visited only once, two.fb2 falls below the minimum of 2 and is left out of the result.
        db.visitFavouriteEntry("file:///two.fb2", "Two", true).blockingAwait()
        // The start page asks for minVisitCount 2, which keeps entries visited twice or more.
        val top = db.topFavouriteEntries(6, 2, false, false).blockingGet()
        assertEquals(setOf("a.com" to 3, "b.com" to 2, "file:///one.fb2" to 3), top.map { it.host to it.visitCount }.toSet())
        // With the third flag set, only the file book remains.
        assertEquals(listOf("file:///one.fb2"), db.topFavouriteEntries(6, 2, true, false).blockingGet().map { it.url })
    }

    @Test
    fun booksCountByHostAndKeepMinVisitCount() {
        val db = BooksDatabase(app)
        db.visitBookEntry("https://a.com/x", "A").blockingAwait()
        db.visitBookEntry("https://a.com/y", "A").blockingAwait()
        db.visitBookEntry("file:///one.epub", "One", true).blockingAwait()
        val top = db.topBookEntries(20, 2, false, false).blockingGet()
        // Both a.com paths group into one entry with a count of 2, and the single epub visit is
        // below the minimum.
        assertEquals(listOf("a.com" to 2), top.map { it.host to it.visitCount })
        // Lowering the minimum to 1 with the files flag set lists only the epub.
        assertEquals(listOf("file:///one.epub"), db.topBookEntries(20, 1, true, false).blockingGet().map { it.url })
    }
}
