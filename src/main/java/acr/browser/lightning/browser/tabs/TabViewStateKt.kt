@file:JvmName("TabViewStateKt")

package acr.browser.lightning.browser.tabs

import acr.browser.lightning.view.LightningView

/**
 * Reads the view once; later view changes need another call.
 */
fun LightningView.asTabViewState() =
    TabViewState(
        id = id,
        title = title,
        favicon = favicon,
        isForegroundTab = isForegroundTab,
        isBook = isBook,
        bookTitle = bookTitle
    )
