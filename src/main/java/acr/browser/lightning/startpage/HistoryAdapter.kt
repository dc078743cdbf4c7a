/*
 * Shows history entries in a RecyclerView, one row each with an icon, title, short last-visit date
 * and time, and a remove button. updateList replaces the whole backing list and redraws.
 * onBindViewHolder fills each row: book entries get a fixed icon, and other entries get a favicon
 * fetched on the network scheduler and applied on the main scheduler. Row and remove taps go to
 * the Callback given to setCallback, and do nothing if none was set.
 */
package acr.browser.lightning.startpage

import acr.browser.lightning.R
import acr.browser.lightning.database.HistoryEntry
import acr.browser.lightning.favicon.FaviconModel
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.text.SimpleDateFormat
import java.util.concurrent.ConcurrentHashMap

class HistoryAdapter(
    private val context: Context,
    private val faviconModel: FaviconModel,
    private val networkScheduler: Scheduler,
    private val mainScheduler: Scheduler
) : RecyclerView.Adapter<HistoryAdapter.ViewHolder>() {

    private val mData = mutableListOf<HistoryEntry>()
    private var mCallback : Callback? = null
    /**
     * Keyed by URL, so rebinding any row to the same URL disposes that URL's earlier pending fetch
     * before starting a new one.
     */
    private val faviconFetchSubscriptions = ConcurrentHashMap<String, Disposable>()


    fun setCallback(callback: Callback){
        this.mCallback = callback
    }

    /**
     * Copies the entries into mData, so later changes to the caller's list are not seen here;
     * notifyDataSetChanged then rebinds every visible row.
     */
    fun updateList(data: List<HistoryEntry>) {
        mData.clear()
        mData.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_list_history, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mData[position]
        if (item.isBook){
            holder.ivIcon.setImageDrawable(ContextCompat.getDrawable(context,
                R.drawable.bb_action_book))
        }
        else {
            val fallbackIcon = ContextCompat.getDrawable(context, R.drawable.ic_webpage)!!

            // Records which URL this holder was last bound to, so a late bitmap for an entry the
            // recycled holder no longer shows is ignored.
            holder.ivIcon.tag = item.url
            faviconFetchSubscriptions[item.url]?.dispose()
            faviconFetchSubscriptions[item.url] = faviconModel.faviconForUrl(item.url, item.title)
                .subscribeOn(networkScheduler)
                .observeOn(mainScheduler)
                .subscribeBy(
                    onSuccess = { bitmap ->
                        // Only apply the icon if the holder still shows the same entry
                        if (holder.ivIcon.tag == item.url) {
                            holder.ivIcon.setImageBitmap(bitmap)
                        }
                    },
                    onError = { it.printStackTrace() }
                )
            // The placeholder stays until a fetched bitmap replaces it, and it remains if the
            // fetch fails.
            holder.ivIcon.setImageDrawable(fallbackIcon)
        }
        holder.tvTitle.text = item.title
        // Built on every bind, with the SHORT style for both date and time in the default locale.
        val format = SimpleDateFormat.getDateTimeInstance(
            SimpleDateFormat.SHORT, SimpleDateFormat.SHORT)
        holder.tvVisitedTime.text = format.format(item.lastTimeVisited)
        // The position is captured at bind time, and mData is read with it only when the tap
        // happens.
        holder.view.setOnClickListener { mCallback?.onItemClick(mData[position]) }
        holder.ivRemove.setOnClickListener { mCallback?.onItemRemoveClick(mData[position]) }

    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Looks up the four row views once per inflated layout, so binding does not repeat
     * findViewById.
     */
    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val ivIcon: AppCompatImageView = view.findViewById(R.id.iv_icon)
        val tvTitle: TextView = view.findViewById(R.id.tv_title)
        val tvVisitedTime: TextView = view.findViewById(R.id.tv_visited_time)
        val ivRemove: AppCompatImageView = view.findViewById(R.id.iv_remove)
    }

    interface Callback {
        fun onItemClick(historyEntry: HistoryEntry)
        fun onItemRemoveClick(historyEntry: HistoryEntry)
    }
}
