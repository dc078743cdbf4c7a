/*
 * Turns the history repository's entries into a static HTML file in the app's files dir and emits
 * that file's URL. All the work runs inside the map of the repository's Single, so it happens on
 * whatever scheduler the subscriber chooses, and each build overwrites the previous file.
 */
package acr.browser.lightning.html.history

import acr.browser.lightning.R
import acr.browser.lightning.database.history.HistoryRepository
import acr.browser.lightning.html.HtmlPageFactory
import android.app.Application
import android.text.TextUtils
import dagger.Reusable
import java.io.File
import javax.inject.Inject

/**
 * Writes history.html: the last hundred visits, newest first, each a link titled with the page's
 * title (its url when the title is empty).
 */
@Reusable
class HistoryPageFactory @Inject constructor(
    private val application: Application,
    private val historyRepository: HistoryRepository
) : HtmlPageFactory {

    override fun buildPage() = historyRepository.lastHundredVisitedHistoryEntries().map { entries ->
        val title = TextUtils.htmlEncode(application.getString(R.string.tab_history))
        // Each url and title is HTML-escaped before it goes into the markup. The link text falls
        // back to the escaped url only when the escaped title is empty: a title of "" shows the
        // url instead.
        val links = entries.joinToString("\n") {
            val url = TextUtils.htmlEncode(it.url)
            "<p><a href=\"$url\">${TextUtils.htmlEncode(it.title).ifEmpty { url }}</a></p>"
        }
        // writeText replaces the whole file, so a shorter history leaves no old links behind.
        val file = File(application.filesDir, FILENAME)
        file.writeText("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">" +
                "<meta name=\"viewport\" content=\"width=device-width\"><title>$title</title></head>\n" +
                "<body><h1>$title</h1>\n$links\n</body></html>\n")
        "file://${file.absolutePath}"
    }

    companion object {
        const val FILENAME = "history.html"
    }
}
