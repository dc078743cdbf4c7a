package acr.browser.lightning.database

/**
 * A search suggestion: the url it opens and the text shown for it.
 */
data class SearchSuggestion(
    override val url: String,
    override val title: String
) : WebPage(url, title)
