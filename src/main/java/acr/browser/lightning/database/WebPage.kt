package acr.browser.lightning.database

/**
 * A page the user can open: its url and title. The stored entries extend it.
 */
abstract class WebPage(
    open val url: String,
    open val title: String
)
