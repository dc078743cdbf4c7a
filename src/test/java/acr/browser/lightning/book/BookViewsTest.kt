package acr.browser.lightning.book

import acr.browser.lightning.R
import acr.browser.lightning.view.EpubBookView
import acr.browser.lightning.view.Fb2BookView
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BookViewsTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun fb2ViewShowsTitleAndTurnsToTheNextSection() {
        val view = Fb2BookView(context)
        view.updateView("tale.fb2", fileUri(fb2(
            "<body><section><p>first page</p></section><section><p>second page</p></section></body>"), ".fb2"))
        assertEquals("Tale", view.text(R.id.tv_book_title))
        assertEquals("first page", view.text(R.id.tv_book_content))

        view.findViewById<View>(R.id.iv_next).performClick()
        assertEquals("second page", view.text(R.id.tv_book_content))
    }

    @Test
    fun epubViewShowsTitleAndChaptersInSpineOrder() {
        val file = File.createTempFile("book", ".epub").apply { deleteOnExit() }
        file.writeBytes(zip(epubFiles("Sample", listOf("c1", "c2"), mapOf(
            "OPS/text/one.xhtml" to "<p>chapter one</p>", "OPS/text/two b.xhtml" to "<p>chapter two</p>"))))
        val view = EpubBookView(context)
        view.updateView("sample.epub", Uri.fromFile(file))
        val web = view.findViewById<WebView>(R.id.webview_book_content)
        fun shown() = shadowOf(web).lastLoadDataWithBaseURL.data

        assertEquals("Sample", view.text(R.id.tv_book_title))
        assertEquals("<p>chapter one</p>", shown())
        // Unlaid out, a chapter is one page, so its end shows the next arrow.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.iv_next).visibility)

        view.findViewById<View>(R.id.iv_next).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("<p>chapter two</p>", shown())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.iv_previous).visibility)
    }
}
