/*
 * Checks UrlUtils.isSpecialUrl. File pages named history.html or homepage.html count as special.
 * The same name over https, any other file, or null does not.
 */
package acr.browser.lightning.browser.activity

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The app's own pages are never recorded as visits. */
class UrlUtilsTest {

    @Test
    fun onlyTheAppsOwnFilePagesAreSpecial() {
        assertTrue(UrlUtils.isSpecialUrl("file:///data/files/history.html"))
        assertTrue(UrlUtils.isSpecialUrl("file:///data/files/homepage.html"))
        assertFalse(UrlUtils.isSpecialUrl("https://example.com/history.html"))
        assertFalse(UrlUtils.isSpecialUrl("file:///data/files/book.fb2"))
        assertFalse(UrlUtils.isSpecialUrl(null))
    }
}
