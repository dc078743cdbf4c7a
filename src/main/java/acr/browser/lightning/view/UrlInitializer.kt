package acr.browser.lightning.view

import android.webkit.WebView

/**
 * Loads [url] with the tab's headers.
 */
class UrlInitializer(private val url: String) : TabInitializer {

    override fun initialize(webView: WebView, headers: MutableMap<String, String>) {
        webView.loadUrl(url, headers)
    }
}
