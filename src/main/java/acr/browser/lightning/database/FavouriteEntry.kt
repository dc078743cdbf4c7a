/*
 * Equality compares all six fields, so two entries with the same page differ unless
 * lastTimeVisited is passed explicitly.
 */
package acr.browser.lightning.database

data class FavouriteEntry(
    override val url: String,
    override val title: String,
    val host: String,
    val visitCount: Int = 0,
    val isBook: Boolean = false,
    val lastTimeVisited: Long = System.currentTimeMillis()
) : WebPage(url, title)
