/*
 * Lists locales in a RecyclerView using the language_list_item layout and passes a tapped locale
 * to the registered callback. setData swaps in a new list and redraws everything, and clear
 * empties it. Unlike DictionaryLanguageAdapter, every row shows the plain display name with no
 * special case.
 */
package acr.browser.lightning.dictionary

import acr.browser.lightning.R

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

class NativeLanguageAdapter: RecyclerView.Adapter<NativeLanguageAdapter.LanguageHolder>()  {
    companion object {
        private const val TAG:String = "NativeLanguageAdapter"
    }

    /**
     * Stays null until setCallback is called, so taps before then are ignored.
     */
    private var listener: ICallback? = null
    private val dictionaryList = mutableListOf<Locale>()

    fun setCallback(callback: ICallback){
        listener = callback
    }

    class LanguageHolder (val view: View): RecyclerView.ViewHolder(view) {
        var tvLanguage: TextView? = itemView.findViewById(R.id.tv_language)
        var cvRoot: View? = itemView.findViewById(R.id.cv_root)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.language_list_item, parent, false)
        return LanguageHolder(view)
    }

    override fun getItemCount(): Int = dictionaryList.size

    override fun onBindViewHolder(holder: LanguageHolder, position: Int) {
        val data = dictionaryList[position]
        holder.tvLanguage?.apply {
            // The name is rendered in the device's default display locale, so a German locale
            // reads "German" on an English device.
            text = data.displayLanguage
            setOnClickListener { listener?.onItemLanguageClick(data) }
        }
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list don't
     * appear until setData runs again.
     */
    fun setData(list: List<Locale>){
        dictionaryList.clear()
        dictionaryList.addAll(list)
        notifyDataSetChanged()
    }

    fun clear(){
        dictionaryList.clear()
        notifyDataSetChanged()
    }

    interface ICallback{
        fun onItemLanguageClick(locale: Locale)
    }
}
