/*
 * Shows a list of locales in a RecyclerView and reports the tapped one to a registered callback.
 * The caller fills it through setData, which replaces the whole list and redraws every row, and
 * clear empties it. Each bound row's language text view forwards its click with that row's Locale.
 */
package acr.browser.lightning.dictionary

import acr.browser.lightning.R

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

class DictionaryLanguageAdapter(val context: Context): RecyclerView.Adapter<DictionaryLanguageAdapter.LanguageHolder>()  {
    companion object {
        private const val TAG:String = "DictionaryLanguageAdapter"
    }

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
                .inflate(R.layout.dictionary_language_list_item, parent, false)
        return LanguageHolder(view)
    }

    override fun getItemCount(): Int = dictionaryList.size

    override fun onBindViewHolder(holder: LanguageHolder, position: Int) {
        val data = dictionaryList[position]
        holder.tvLanguage?.apply {
            // A locale whose language code is "all" shows the localized all-languages string
            // instead of its display name.
            text = if (data.language == "all") this@DictionaryLanguageAdapter.context.getString(R.string.all_languages)
            else data.displayLanguage
            // The listener sits on the text view, not on cvRoot, and a tap does nothing until
            // setCallback has been called.
            setOnClickListener { listener?.onItemLanguageClick(data) }
        }
    }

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
