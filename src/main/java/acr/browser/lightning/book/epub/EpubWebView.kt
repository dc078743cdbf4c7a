package acr.browser.lightning.book.epub

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * Shows an EPUB one chapter at a time and turns pages by scrolling one view height. When the
 * content height is unknown (0, or no layout yet) a chapter counts as one page.
 */
class EpubWebView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = android.R.attr.webViewStyle
) : WebView(context, attrs, defStyleAttr) {

	interface EpubReaderListener {
		fun onPageChangeListener(page: Int, chapterIndex: Int, progress: Float, totalProgress: Float)
		fun onChapterChangeListener(index: Int)
		fun onTextSelectionModeChangeListner(mode: Boolean?)
		fun onLinkClicked(url: String?)
		fun onBookStartReached()
		fun onBookEndReached()
		fun onPageEnd()
		fun onPageInProgress()
		fun onSingleTap()
	}

	var book: EpubBook = EpubBook(null, emptyList())
		private set
	private var listener: EpubReaderListener? = null
	private var chapter = 0
	private var page = 0
	/** Where to go in a chapter once it has loaded, from 0 (start) to 1 (last page). */
	private var pendingProgress = 0f

	init {
		settings.javaScriptEnabled = true
		webViewClient = object : WebViewClient() {
			override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
				listener?.onLinkClicked(request.url.toString())
				return true
			}

			override fun onPageFinished(view: WebView, url: String?) {
				// The height is known only now, so the pending position is applied again.
				postDelayed({ scrollToProgress(pendingProgress) }, 100)
			}
		}
	}

	/** Reads the book; one that can't be read is empty, with a null title. */
	fun openEpubFile(uri: Uri) {
		book = try {
			context.contentResolver.openInputStream(uri)!!.use { EpubBook.read(it) }
		} catch (e: Exception) {
			Log.e(TAG, "can't open $uri", e)
			EpubBook(null, emptyList())
		}
	}

	/** A new listener hears the current position at once. */
	fun setEpubReaderListener(listener: EpubReaderListener) {
		this.listener = listener
		notifyPage()
	}

	/** Shows [chapterIndex] (clamped to the book) at [progress] through it (0..1). */
	fun gotoPosition(chapterIndex: Int, progress: Float) {
		if (book.chapters.isEmpty()) return
		val index = chapterIndex.coerceIn(0, book.chapters.lastIndex)
		val changed = index != chapter
		chapter = index
		pendingProgress = progress.coerceIn(0f, 1f)
		val item = book.chapters[index]
		loadDataWithBaseURL("file:///${item.path}", item.content, "text/html", "UTF-8", null)
		if (changed) listener?.onChapterChangeListener(index)
		scrollToProgress(pendingProgress)
	}

	fun nextPage() {
		when {
			page < pageCount() - 1 -> showPage(page + 1)
			chapter < book.chapters.lastIndex -> gotoPosition(chapter + 1, 0f)
			else -> listener?.onBookEndReached()
		}
	}

	fun previousPage() {
		when {
			page > 0 -> showPage(page - 1)
			chapter > 0 -> gotoPosition(chapter - 1, 1f)
			else -> listener?.onBookStartReached()
		}
	}

	@Suppress("DEPRECATION")
	override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
		super.onScrollChanged(l, t, oldl, oldt)
		// A scroll by hand moves the page too: the page whose top was passed, or the last one
		// once the bottom shows.
		if (height <= 0) return
		val at = if (t + height >= contentHeight * scale - 1) pageCount() - 1 else t / height
		if (at != page) {
			page = at.coerceIn(0, pageCount() - 1)
			notifyPage()
		}
	}

	@Suppress("DEPRECATION")
	private fun pageCount(): Int {
		val content = contentHeight * scale
		if (height <= 0 || content <= 0f) return 1
		return ceil(content / height).toInt().coerceAtLeast(1)
	}

	private fun scrollToProgress(progress: Float) {
		showPage((progress * (pageCount() - 1)).roundToInt())
	}

	private fun showPage(index: Int) {
		page = index
		scrollTo(0, index * height)
		notifyPage()
	}

	private fun notifyPage() {
		val pages = pageCount()
		val progress = if (pages > 1) page.toFloat() / (pages - 1) else 1f
		val total = if (book.chapters.isEmpty()) 0f else (chapter + progress) / book.chapters.size
		listener?.onPageChangeListener(page, chapter, progress, total)
		if (page >= pages - 1) listener?.onPageEnd() else listener?.onPageInProgress()
	}

	companion object {
		private const val TAG = "EpubWebView"
	}
}
