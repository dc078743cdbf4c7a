package acr.browser.lightning.database.downloads

/**
 * A full representation of a download item.
 */
data class DownloadEntry(
    /**
     * The url of the download.
     */
    val url: String,
    /**
     * The title of the entry, will be displayed in lists.
     */
    val title: String,
        /**
         * The size of the downloaded content.
         */
    val contentSize: String
)
