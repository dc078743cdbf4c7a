/*
 * Shows an EPUB book in an EpubWebView, framed by a title and previous/next arrows. Every
 * constructor inflates the layout and wires the arrows, so the lateinit views exist before
 * updateView is called. updateView opens a file only when its title looks like an EPUB. A reader
 * listener then shows or hides the arrows as pages load and change. The WebView is handed out
 * through BaseBookView for text selection.
 */
package acr.browser.lightning.view

import acr.browser.lightning.R
import acr.browser.lightning.book.BaseBookView
import acr.browser.lightning.book.epub.EpubWebView
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible

class EpubBookView : ConstraintLayout, BaseBookView {
    private lateinit var epubWebView: EpubWebView
    private lateinit var tvBookTitle: TextView
    private lateinit var ivPrevious: ImageView
    private lateinit var ivNext: ImageView
    /**
     * Reset to zero for each new book and moved by one on each arrow tap.
     */
    private var currentPage = 0

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(
        context, attrs, defStyle,
        defStyleRes
    ) {
        initView()
    }

    private fun initView() {
        inflate(context, R.layout.epub_book_view, this)
        epubWebView = findViewById(R.id.webview_book_content)
        tvBookTitle = findViewById(R.id.tv_book_title)
        ivPrevious = findViewById(R.id.iv_previous)
        ivNext = findViewById(R.id.iv_next)
        ivPrevious.setOnClickListener {
            currentPage--
            epubWebView.previousPage()
        }
        ivNext.setOnClickListener {
            currentPage++
            epubWebView.nextPage()
        }
    }

    override fun getWebViewForSelection(): WebView = epubWebView

    override fun updateView(title: String, uri: Uri) {
        // Checks the text after the last dot, so "novel.epub" gives "epub"; a title with no dot is
        // checked whole, so "epub reader" also passes.
        if (title.split(".").last().contains("epub"))
            showEpub(uri, title)
    }

    private fun showEpub(uri: Uri, title: String) {
        currentPage = 0
        // Both arrows start hidden but keep their layout space; the listener below reveals them as
        // reading goes on.
        ivNext.isInvisible = true
        ivPrevious.isInvisible = true
        epubWebView.openEpubFile(uri)
        epubWebView.gotoPosition(0, 0f)
        epubWebView.setEpubReaderListener(object : EpubWebView.EpubReaderListener {
            override fun onSingleTap() {}
            override fun onPageInProgress() {
                ivNext.isInvisible = true
            }

            override fun onPageEnd() {
                ivNext.isVisible = true
            }

            override fun onTextSelectionModeChangeListner(mode: Boolean?) {}
            override fun onLinkClicked(url: String?) {}
            override fun onBookEndReached() {}
            override fun onBookStartReached() {}
            override fun onChapterChangeListener(index: Int) {}
            override fun onPageChangeListener(
                page: Int,
                chapterIndex: Int,
                progress: Float,
                totalProgress: Float
            ) {
                // Previous stays hidden only on page 0 of chapter 0; page 0 of chapter 2, for
                // example, shows it.
                if (page > 0 || chapterIndex > 0) ivPrevious.isVisible = true
                else ivPrevious.isInvisible = true
            }
        })
        // The title comes from the parsed book, not from the title argument, so openEpubFile must
        // run first.
        tvBookTitle.text = epubWebView.book.title
    }

    fun update() {
        Log.d(TAG,"update")

    }

    companion object {
        private const val TAG = "EpubBookView"
    }
}
