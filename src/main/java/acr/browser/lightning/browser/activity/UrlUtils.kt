package acr.browser.lightning.browser.activity

object UrlUtils {

    @JvmStatic
    fun isSpecialUrl(url: String?): Boolean {
        return url != null
                && url.startsWith("file://")
                && (url.endsWith("bookmarks.html")
                || url.endsWith("downloads.html")
                || url.endsWith("history.html")
                || url.endsWith("homepage.html"))
    }

    fun isHomePageUrl(url: String?): Boolean{
        // Any URL accepted here is also accepted by isSpecialUrl.
        return url != null
                && url.startsWith("file://")
                && url.endsWith("homepage.html")
    }

    fun isBookUrl(url: String?) : Boolean{
        return url != null &&
                (url.startsWith("my_book_type_epub")
                        ||url.startsWith("my_book_type_fb2")
                        ||url.startsWith("my_book_type_pdf")
                        )
    }
}
