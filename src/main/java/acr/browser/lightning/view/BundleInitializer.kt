/*
 * Tab initializer that restores a WebView's saved state from a Bundle.
 */
package acr.browser.lightning.view

import android.os.Bundle
import android.webkit.WebView

open class BundleInitializer(private val bundle: Bundle) : TabInitializer {

    override fun initialize(webView: WebView, headers: MutableMap<String, String>) {
        webView.restoreState(bundle)
    }

}
