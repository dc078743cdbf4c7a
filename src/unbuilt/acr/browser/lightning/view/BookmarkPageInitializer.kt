/*
 * Supplies the bookmark page factory and the disk and foreground schedulers to
 * HtmlPageFactoryInitializer, adding no behavior of its own.
 */
package acr.browser.lightning.view

import acr.browser.lightning.html.bookmark.BookmarkPageFactory
import dagger.Reusable
import io.reactivex.Scheduler
import javax.inject.Inject

@Reusable
class BookmarkPageInitializer @Inject constructor(
    bookmarkPageFactory: BookmarkPageFactory,
    diskScheduler: Scheduler,
    foregroundScheduler: Scheduler
) : HtmlPageFactoryInitializer(bookmarkPageFactory, diskScheduler, foregroundScheduler)
