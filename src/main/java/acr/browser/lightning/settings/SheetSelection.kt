/*
 * Builds a bottom sheet dialog from a Builder's values. The constructor inflates the layout,
 * applies the title, drag indicator, not-found text and search visibility, and attaches an adapter
 * that reads the shown list. Typing in the search box replaces shown with a case-insensitive
 * filter of all and refreshes the list. A row tap passes the item and its current position to the
 * listener, then dismisses the sheet. The Builder only holds values; show() creates the dialog and
 * displays it.
 */
package acr.browser.lightning.settings

import acr.browser.lightning.R
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog

/** One row of a [SheetSelection]: [key] identifies it, [value] is shown and searched, [icon] is a drawable id (0 or null: none). */
data class SheetSelectionItem(val key: String, val value: String, val icon: Int? = null)

/** A bottom sheet dialog listing items, with an optional search box; a tap reports the item and closes the sheet. */
class SheetSelection private constructor(context: Context, b: Builder) : BottomSheetDialog(context) {

    /**
     * shown starts as the same list as all. filter assigns a new list to shown and never changes
     * all, so clearing the search brings back every item, since every value contains the empty
     * string.
     */
    private val all = b.items
    private var shown = all
    private val listener = b.listener
    private val list: RecyclerView
    private val notFound: TextView

    init {
        val root = LayoutInflater.from(context).inflate(R.layout.sheet_selection, null)
        setContentView(root)
        root.findViewById<View>(R.id.sheet_selection_drag_indicator).visibility =
            if (b.dragIndicator) View.VISIBLE else View.GONE
        root.findViewById<TextView>(R.id.sheet_selection_title).text = b.title
        notFound = root.findViewById(R.id.sheet_selection_not_found)
        notFound.text = b.notFoundText
        list = root.findViewById(R.id.sheet_selection_list)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = Adapter()
        // The watcher is attached even when the search box is hidden. Only afterTextChanged acts,
        // and a null Editable counts as empty text.
        root.findViewById<EditText>(R.id.sheet_selection_search).apply {
            visibility = if (b.searchEnabled) View.VISIBLE else View.GONE
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) = filter(s?.toString().orEmpty())
            })
        }
    }

    /** Keeps the items whose value contains [text], ignoring case; shows the not-found text when none do. */
    private fun filter(text: String) {
        // With values "German" and "Greek", the text "ger" keeps only "German", while "" keeps
        // both.
        shown = all.filter { it.value.contains(text, ignoreCase = true) }
        // The adapter reads shown through getItemCount and onBindViewHolder, and shown is now a
        // new list, so without this call the rows would keep showing the old list.
        list.adapter?.notifyDataSetChanged()
        notFound.visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
    }

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = shown.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_sheet_selection, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = shown[position]
            val icon = holder.itemView.findViewById<ImageView>(R.id.sheet_selection_item_icon)
            // A null icon counts as 0. Visibility is set in both cases because a recycled row may
            // still be showing an earlier item's icon; the image itself is only set when the id is
            // non-zero.
            val res = item.icon ?: 0
            icon.visibility = if (res != 0) View.VISIBLE else View.GONE
            if (res != 0) icon.setImageResource(res)
            holder.itemView.findViewById<TextView>(R.id.sheet_selection_item_value).text = item.value
            // The position is read at tap time through bindingAdapterPosition, so it indexes the
            // current shown list. The listener is optional, and the sheet is dismissed either way.
            holder.itemView.setOnClickListener {
                listener?.invoke(item, holder.bindingAdapterPosition)
                dismiss()
            }
        }
    }

    /**
     * Defaults are an empty title, no items, no drag indicator, a hidden search box, empty
     * not-found text and no listener.
     */
    class Builder(private val context: Context) {
        internal var title = ""
        internal var items = listOf<SheetSelectionItem>()
        internal var dragIndicator = false
        internal var searchEnabled = false
        internal var notFoundText = ""
        internal var listener: ((SheetSelectionItem, Int) -> Unit)? = null

        fun title(title: String) = apply { this.title = title }
        fun items(items: List<SheetSelectionItem>) = apply { this.items = items }
        fun showDraggedIndicator(show: Boolean) = apply { dragIndicator = show }
        fun searchEnabled(enabled: Boolean) = apply { searchEnabled = enabled }
        fun searchNotFoundText(text: String) = apply { notFoundText = text }

        /** [listener] gets the tapped item and its position in the shown (filtered) list. */
        fun onItemClickListener(listener: (SheetSelectionItem, Int) -> Unit) = apply { this.listener = listener }

        /**
         * Returns the dialog after showing it, so the caller can keep a reference to it.
         */
        fun show() = SheetSelection(context, this).also { it.show() }
    }
}
