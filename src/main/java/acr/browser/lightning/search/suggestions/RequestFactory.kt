package acr.browser.lightning.search.suggestions

import okhttp3.HttpUrl
import okhttp3.Request

/**
 * A factory that creates [Request] to retrieve the search suggestions.
 */
interface RequestFactory {

    /**
     * Create a [Request] to retrieve the suggestions through the URL given.
     */
    fun createSuggestionsRequest(httpUrl: HttpUrl, encoding: String): Request

}
