package acr.browser.lightning.database

/**
 * Model representing a history entry.
 */
data class HistoryEntry(
        override val url: String,
        override val title: String,
        val isFile: Boolean = false,
        val isBook: Boolean = false,
        val lastTimeVisited: Long = System.currentTimeMillis()
) : WebPage(url, title)
