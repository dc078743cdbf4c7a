package acr.browser.lightning.utils

import acr.browser.lightning.database.history.HistoryRepository
import android.content.Context
import android.webkit.WebViewDatabase
import io.reactivex.Scheduler

object WebUtils {

    /**
     * Empties the history and the WebView's saved form data. It blocks: the caller already runs it
     * on [databaseScheduler], and subscribing on that single thread again here would deadlock.
     */
    @JvmStatic
    fun clearHistory(context: Context, historyRepository: HistoryRepository,
                     @Suppress("UNUSED_PARAMETER") databaseScheduler: Scheduler) {
        historyRepository.deleteHistory().blockingAwait()
        WebViewDatabase.getInstance(context).clearFormData()
    }
}
