package acr.browser.lightning.view

import acr.browser.lightning.html.history.HistoryPageFactory
import dagger.Reusable
import io.reactivex.Scheduler
import javax.inject.Inject

/**
 * Hands the history page factory to HtmlPageFactoryInitializer with both schedulers unchanged.
 */
@Reusable
class HistoryPageInitializer @Inject constructor(
    historyPageFactory: HistoryPageFactory,
    diskScheduler: Scheduler,
    foregroundScheduler: Scheduler
) : HtmlPageFactoryInitializer(historyPageFactory, diskScheduler, foregroundScheduler)
