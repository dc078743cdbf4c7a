/*
 * Records a web page with its host and visit count, and its visit time defaults to when the entry
 * is constructed.
 */
package acr.browser.lightning.database

data class BookEntry(
    override val url: String,
    override val title: String,
    val host: String,
    val visitCount: Int = 0,
    val isBook: Boolean = false,
    val lastTimeVisited: Long = System.currentTimeMillis()
) : WebPage(url, title)
