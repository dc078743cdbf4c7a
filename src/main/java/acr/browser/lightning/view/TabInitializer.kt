package acr.browser.lightning.view

import android.webkit.WebView

/**
 * Fills a new tab's WebView: a url, a built page, saved state or a book.
 */
interface TabInitializer {

    fun initialize(webView: WebView, headers: MutableMap<String, String>)
}
