/*
 * Runs the factory's page build on the disk scheduler. Once the build emits a file URL, it loads
 * that URL into the tab's WebView with the given headers on the foreground scheduler. A failed
 * build is only logged and leaves the WebView as it was.
 */
package acr.browser.lightning.view

import acr.browser.lightning.html.HtmlPageFactory
import android.util.Log
import android.webkit.WebView
import io.reactivex.Scheduler
import io.reactivex.rxkotlin.subscribeBy

/**
 * Builds the factory's page on [diskScheduler] and loads its URL on [foregroundScheduler].
 */
open class HtmlPageFactoryInitializer(
    private val htmlPageFactory: HtmlPageFactory,
    private val diskScheduler: Scheduler,
    private val foregroundScheduler: Scheduler
) : TabInitializer {

    override fun initialize(webView: WebView, headers: MutableMap<String, String>) {
        htmlPageFactory.buildPage()
            .subscribeOn(diskScheduler)
            .observeOn(foregroundScheduler)
            .subscribeBy(
                onSuccess = { webView.loadUrl(it, headers) },
                onError = { Log.e("HtmlPageFactoryInit", "Could not build the page", it) }
            )
    }
}
