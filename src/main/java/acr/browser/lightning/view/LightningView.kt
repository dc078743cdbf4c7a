/*
 * Wraps a tab's WebView together with an increasing id, an optional book view that takes the
 * page's place, and the favicon the page last reported. JavaScript is enabled in the init block,
 * before any initializer loads content. Each finished page is reported through the constructor's
 * callback, and each received icon is kept on the tab and also handed to the FaviconModel under
 * the page's url. destroy removes whichever view is shown from its parent and then destroys the
 * WebView.
 */
package acr.browser.lightning.view

import acr.browser.lightning.favicon.FaviconModel
import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * One tab: a WebView, or the book view that a [BookInitializer]'s callback opens in it.
 */
class LightningView(
    activity: Activity,
    private val faviconModel: FaviconModel,
    private val onPageFinished: (LightningView) -> Unit
) {
    /**
     * nextId is a companion counter, so ids run 0, 1, 2… in creation order within the process.
     */
    val id = nextId++

    val webView: WebView = WebView(activity)

    var bookView: View? = null

    var isForegroundTab = false

    var isBook = false

    var bookTitle = ""

    var favicon: Bitmap? = null
        private set

    val title: String
        get() = webView.title ?: webView.url ?: ""

    /**
     * The view the tab shows: its book, else its page.
     */
    val view: View
        get() = bookView ?: webView

    init {
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                onPageFinished(this@LightningView)
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedIcon(view: WebView, icon: Bitmap) {
                // The favicon is kept on the tab even when the view has no url; it is only cached
                // in the FaviconModel when a url is present.
                favicon = icon
                view.url?.let { faviconModel.cacheFaviconForUrl(icon, it) }
            }
        }
    }

    fun initialize(tabInitializer: TabInitializer) {
        tabInitializer.initialize(webView, mutableMapOf())
    }

    /**
     * While a book is shown, back navigation is never offered, even if the WebView has history.
     */
    fun canGoBack(): Boolean = bookView == null && webView.canGoBack()

    fun goBack() = webView.goBack()

    fun onPause() = webView.onPause()

    fun onResume() = webView.onResume()

    fun destroy() {
        (view.parent as? android.view.ViewGroup)?.removeView(view)
        webView.destroy()
    }

    companion object {
        private var nextId = 0
    }
}
