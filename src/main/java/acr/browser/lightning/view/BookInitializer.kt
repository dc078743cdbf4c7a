/*
 * Tab initializer that, instead of loading a page, hands a book's uri and title to the callback
 * method picked by the book type string.
 */
package acr.browser.lightning.view

import android.webkit.WebView
import dagger.Reusable
import javax.inject.Inject

@Reusable
class BookInitializer @Inject constructor(
    val bookType: String,
    val bookTitle: String,
    val uri: String,
    val openBookCallback: OpenBookCallback? = null
) : TabInitializer {
    enum class Type { PDF, FB2, EPUB }

    interface OpenBookCallback {
        fun openFb2(uri: String, bookTitle: String)
        fun openPdf(uri: String, bookTitle: String)
        fun openEpub(uri: String, bookTitle: String)
    }

    override fun initialize(webView: WebView, headers: MutableMap<String, String>) {
        // The type is matched as plain text spelled like the Type entries; any other string, or a
        // null callback, leaves the tab unchanged.
        when (bookType) {
            "FB2" -> openBookCallback?.openFb2(uri, bookTitle)
            "PDF" -> openBookCallback?.openPdf(uri, bookTitle)
            "EPUB" -> openBookCallback?.openEpub(uri, bookTitle)
        }
    }
}
