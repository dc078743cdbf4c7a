/*
 * Supplies the download page factory and the disk and foreground schedulers to
 * HtmlPageFactoryInitializer, adding no behavior of its own.
 */
package acr.browser.lightning.view

import acr.browser.lightning.html.download.DownloadPageFactory
import dagger.Reusable
import io.reactivex.Scheduler
import javax.inject.Inject

@Reusable
class DownloadPageInitializer @Inject constructor(
    downloadPageFactory: DownloadPageFactory,
    diskScheduler: Scheduler,
    foregroundScheduler: Scheduler
) : HtmlPageFactoryInitializer(downloadPageFactory, diskScheduler, foregroundScheduler)
