package acr.browser.lightning.html

import io.reactivex.Single

/**
 * Builds one of the app's own pages.
 */
interface HtmlPageFactory {

    /**
     * Writes the page and emits its file URL ("file://...").
     */
    fun buildPage(): Single<String>
}
