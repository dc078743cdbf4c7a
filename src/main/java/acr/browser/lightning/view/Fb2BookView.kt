/*
 * Shows an FB2 book one section at a time in a scrolling text view, with arrow images for moving
 * between sections and a preferences file for each book that remembers the section index and
 * scroll offset. updateView must run first, because it opens that preferences file, which every
 * later read and save uses. It then calls showFb2, which loads the book, renders the saved section
 * and restores the scroll. A scroll listener attached a second later saves the position on each
 * scroll and shows an arrow only at the top or bottom edge.
 */
package acr.browser.lightning.view

import acr.browser.lightning.R
import acr.browser.lightning.book.BaseBookView
import acr.browser.lightning.book.fb2.FictionBook
import acr.browser.lightning.book.fb2.SelectableTextView
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.ActionMode
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

class Fb2BookView : ConstraintLayout, BaseBookView {

    private var onTextListener: BaseBookView.OnTextListener? = null
    private lateinit var svBookContent: ScrollView
    private lateinit var tvBookContent: SelectableTextView
    private lateinit var tvBookTitle: TextView
    private lateinit var ivPrevious: ImageView
    private lateinit var ivNext: ImageView
    private lateinit var fictionBook: FictionBook
    /**
     * Index into fictionBook.body.sections, restored from preferences in showFb2 and shared by the
     * arrows and the scroll listener.
     */
    private var currentPage: Int = 0
    /**
     * Kept so the listener of a previously shown book can be removed before a new one is added.
     */
    private var scrollListener: ViewTreeObserver.OnScrollChangedListener? = null
    var readView: WebView? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView()
    }

    /**
     * Every constructor calls this, so the child views and the click and selection hooks exist
     * whatever way the view is built.
     */
    private fun initView() {
        inflate(getContext(), R.layout.fb2_book_view, this)
        svBookContent = findViewById(R.id.sv_book_content)
        tvBookContent = findViewById(R.id.tv_book_content)
        tvBookTitle = findViewById(R.id.tv_book_title)
        ivPrevious = findViewById(R.id.iv_previous)
        ivNext = findViewById(R.id.iv_next)

        ivPrevious.setOnClickListener { previousPage() }
        ivNext.setOnClickListener { nextPage() }
        tvBookContent.observeSelectedText {
            // Whitespace-only selections are dropped; any other text reaches onTextListener 300 ms
            // later through a Handler on the current thread's looper.
            if (it.trim().isNotEmpty()) {
                Handler().postDelayed(
                    {
                        Log.d(TAG, "selected: $it")
                        onTextListener?.onTextSelected(it)
                    },
                    300
                )
            }
        }
    }

    override fun onActionModeStarted(mode: ActionMode?) {
        super.onActionModeStarted(mode)
        Log.d(TAG, "onActionModeStarted")
        // Finishing the mode at once suppresses the system selection toolbar, so selected text
        // only travels through onTextListener.
        mode?.finish()
    }

    /**
     * Stores both values with apply(), which writes asynchronously; sp must already be set by
     * updateView.
     */
    private fun saveCurrentPosition(scrollYPosition: Int, currentPage: Int) {
        Log.d(TAG, "saveCurrentPosition: $scrollYPosition, $currentPage")
        sp.edit()
            .putInt(SP_KEY_PAGE_SCROLL_Y, scrollYPosition)
            .putInt(SP_KEY_PAGE_INDEX, currentPage)
            .apply()
    }

    private fun getCurrentScrollY(): Int {
        return sp.getInt(SP_KEY_PAGE_SCROLL_Y, 0)
    }

    private fun getPageIndex(): Int {
        return sp.getInt(SP_KEY_PAGE_INDEX, 0)
    }

    /**
     * Assigned only in updateView; reading or saving a position before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sp: SharedPreferences

    override fun updateView(title: String, uri: Uri) {
        sp = context.getSharedPreferences("${SP_NAME}_${uri.toString().replace("/", "_")}", Context.MODE_PRIVATE)
        // Takes the text after the last dot, so "novel.fb2" gives "fb2"; a title with no dot is
        // searched whole, and other types show nothing.
        val fileType = title.split(".").last()
        if (fileType.contains("fb2")) {
            showFb2(uri, title)
        }
    }

    override fun setOnTextListener(onTextListener: BaseBookView.OnTextListener) {
        this.onTextListener = onTextListener
    }

    private fun nextPage() {
        if (hasNextPage().not()) return
        // Elements of the section are joined with blank lines, with null texts as empty; a missing
        // body, section list or element list shows the placeholder text.
        currentPage++
        val content = fictionBook.body?.sections?.get(currentPage)
            ?.elements?.filterNotNull()?.joinToString("\n\n") {
                it.text ?: ""
            }
            ?: "Something went wrong"
        tvBookContent.text = content
        // The scroll back to the top is delayed so it runs after the new text has been set.
        Handler().postDelayed({
            svBookContent.smoothScrollTo(0, 0)
        }, 200)
    }

    private fun previousPage() {
        // There is no lower-bound check here; this arrow is made visible only when hasPreviousPage
        // holds, and it is hidden again on reaching section 0.
        currentPage--
        if (currentPage == 0) {
            ivPrevious.visibility = View.INVISIBLE
        }
        val content = fictionBook.body?.sections?.get(currentPage)
            ?.elements?.filterNotNull()?.joinToString("\n\n") {
                it.text ?: ""
            }
            ?: "Something went wrong"
        tvBookContent.text = content
    }

    private fun hasNextPage(): Boolean {
        val pagesCount = fictionBook.body?.sections?.size ?: 0
        // With 5 sections, currentPage 3 gives 3 < 4, true, and 4 gives false; a missing section
        // list gives -1, so never true.
        return currentPage < (pagesCount - 1)
    }

    private fun hasPreviousPage(): Boolean {
        return currentPage != 0
    }

    private fun showFb2(uri: Uri, title: String) {
        currentPage = getPageIndex()
        fictionBook = FictionBook(uri, getContext())
        Log.d(TAG, "fictionBook: ${fictionBook.title}")
        tvBookTitle.text = fictionBook.title
        val content = fictionBook.body?.sections?.get(currentPage)
            ?.elements?.filterNotNull()?.joinToString("\n\n") {
                it.text ?: ""
            }
            ?: "Something went wrong"
        tvBookContent.text = content
        // Both arrows stay hidden until the scroll listener sees an edge.
        ivNext.visibility = View.INVISIBLE
        ivPrevious.visibility = View.INVISIBLE

        val initialScrollY = getCurrentScrollY()
        Log.d(TAG, "smoothScrollTo: 0, $initialScrollY")
        // Posted so the scroll runs on a later pass of the message queue, after the text set
        // above.
        Handler().post {
            svBookContent.smoothScrollTo(0, initialScrollY)
        }
        // The listener is attached only after a second, so the restore scroll posted above does
        // not save positions while it is still moving. It replaces the one of a book shown before.
        Handler().postDelayed(
            {
                scrollListener?.let { svBookContent.viewTreeObserver.removeOnScrollChangedListener(it) }
                scrollListener = ViewTreeObserver.OnScrollChangedListener {
                    saveCurrentPosition(svBookContent.scrollY, currentPage)
                    // Example: child bottom 3000, height 800, scrollY 2200 gives 3000 <= 3000, the
                    // bottom edge; a section shorter than the screen also counts as the bottom.
                    val totalHeight = svBookContent.getChildAt(0).bottom
                    val currentBottomY = svBookContent.height + svBookContent.scrollY
                    if (totalHeight <= currentBottomY) {
                        if (hasNextPage()) {
                            ivNext.visibility = View.VISIBLE
                        }
                    } else {
                        // At the top, the previous arrow appears unless this is the first section;
                        // anywhere between the edges, both arrows hide.
                        if (svBookContent.scrollY == 0) {
                            if (hasPreviousPage()) {
                                ivPrevious.visibility = View.VISIBLE
                            }
                        } else {
                            ivPrevious.visibility = View.INVISIBLE
                            ivNext.visibility = View.INVISIBLE
                        }
                    }
                }
                svBookContent.viewTreeObserver.addOnScrollChangedListener(scrollListener)
            },
            1000
        )
    }

    /**
     * Only logs; it changes no state.
     */
    fun update() {
        Log.d(TAG, "update")
    }

    companion object {
        private const val TAG: String = "Fb2BookView"
        private const val SP_NAME = "Fb2BookView"
        private const val SP_KEY_PAGE_SCROLL_Y = "page_scroll_y"
        private const val SP_KEY_PAGE_INDEX = "page_index"
    }
}
