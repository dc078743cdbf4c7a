/*
 * Extends TextView to keep the currently selected text as a string and pass it to a single
 * observer whenever it changes.
 */
package acr.browser.lightning.book.fb2

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import kotlin.math.max
import kotlin.math.min

/**
 * Selectable text view.
 * Can react on changes of selected text.
 */
class SelectableTextView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0,
	defStyleRes: Int = 0
) : TextView(context, attrs, defStyleAttr, defStyleRes) {

	private fun setSelectedText(value: String) {
		// Equal values are skipped, so repeated callbacks for the same selection do not notify
		// again.
		if (selectedText != value) {
			selectedText = value
			observer?.invoke(value)
		}
	}

	private var observer: ((String) -> Unit)? = null

	private fun setObserver(value: ((String) -> Unit)?) {
		this.observer = value
		// A newly set observer immediately receives the current selection, which is empty before
		// any selection occurs.
		value?.invoke(selectedText)
	}

	private var selectedText: String = ""

	override fun onSelectionChanged(selStart: Int, selEnd: Int) {
		super.onSelectionChanged(selStart, selEnd)

		// selStart may exceed selEnd; ordering them keeps substring valid, e.g. 8 and 3 give
		// substring(3, 8).
		val start = min(selStart, selEnd)
		val end = max(selStart, selEnd)
		setSelectedText(text.toString().substring(start, end))
	}

	/**
	 * Replaces any previous observer, since only one is held.
	 */
	fun observeSelectedText(observer: (String) -> Unit) {
		setObserver(observer)
	}
}
