/*
 * Backs a RecyclerView of saved dictionary entries, showing folders first and then words, and
 * switches each row's look and click handling on a shared display mode. The mode drives every
 * bind: VIEW shows everything, HIDE_WORD and HIDE_TRANSLATION hide one side behind an eye button,
 * SELECTION shows checkboxes, and MOVING greys out the checked rows. Long-pressing a row in VIEW
 * enters SELECTION. Unchecking the last checked row leaves it again and tells the host through
 * ICallback. Revealing a hidden side first shows a progress dialog and tries to load and show an
 * interstitial ad, and reveals the text whether the ad loads, fails or is dismissed.
 */
package acr.browser.lightning.dictionary

import acr.browser.lightning.R
import acr.browser.lightning.database.translation_dictionary.DictionaryEntry
import android.app.Activity
import android.app.ProgressDialog
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class DictionaryAdapter(val activity: Activity) :
    RecyclerView.Adapter<DictionaryAdapter.WordHolder>() {


    companion object {
        private const val TAG = "DictionaryAdapter"
    }

    /**
     * Rows in display order. setData puts every folder before every word, and each DictionaryData
     * carries the check state used by selection and moving.
     */
    private val dictionaryList = mutableListOf<DictionaryData>()
    /**
     * Host callback. It may be null, so each call uses the safe-call operator and simply does
     * nothing until setCallback is called.
     */
    private var listener: ICallback? = null
    /**
     * Held only between attach and detach. The disable methods read it to decide whether a refresh
     * can run at once; while it is null they defer the refresh.
     */
    private var mRecyclerView: RecyclerView? = null

    // Written directly inside the adapter so that changing it does not refresh the list by itself
    private var currentMode: DictionaryMode = DictionaryMode.VIEW

    /**
     * Unlike nextMode and the direct writes below, assigning here also rebinds every visible row.
     */
    var mode: DictionaryMode
        set(value) {
            currentMode = value
            notifyDataSetChanged()
        }
        get() = currentMode

    /**
     * Cycles VIEW to HIDE_WORD to HIDE_TRANSLATION and back to VIEW. In SELECTION or MOVING it
     * returns without changing anything. It does not notify, so the caller must refresh the list
     * to show the new mode.
     */
    fun nextMode() {
        currentMode = when (currentMode) {
            DictionaryMode.VIEW -> DictionaryMode.HIDE_WORD
            DictionaryMode.HIDE_WORD -> DictionaryMode.HIDE_TRANSLATION
            DictionaryMode.HIDE_TRANSLATION -> DictionaryMode.VIEW
            else -> return
        }
    }

    enum class DictionaryMode {
        VIEW, HIDE_WORD, HIDE_TRANSLATION, SELECTION, MOVING
    }

    /**
     * Events sent to the host. onDisableBrowserFeatures and onEnableBrowserFeatures bracket a
     * full-screen ad, and onModeSelectionDisabled fires when selection ends.
     */
    interface ICallback {
        fun onItemFolderClick(dictionaryData: DictionaryData)
        fun onLongClick()
        fun onModeSelectionDisabled()
        fun onItemVolumeClick(dictionaryData: DictionaryData)
        fun onDisableBrowserFeatures()
        fun onEnableBrowserFeatures()
    }

    fun setCallback(callback: ICallback) {
        listener = callback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WordHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return WordHolder(layoutInflater.inflate(R.layout.dictionary_list_item, parent, false))
    }

    override fun getItemCount(): Int = dictionaryList.size

    /**
     * Only called from a long-press in VIEW, after the pressed row has been checked, so the rebind
     * shows that row already ticked.
     */
    fun enableSelectionMode() {
        currentMode = DictionaryMode.SELECTION
        notifyDataSetChanged()
    }

    /**
     * Returns the checked rows, which are kept as they are, so the caller gets the items about to
     * be moved. The rebind greys those rows and makes checked folders ignore clicks.
     */
    fun enableMovingMode(): List<DictionaryData> {
        currentMode = DictionaryMode.MOVING
        notifyDataSetChanged()
        return dictionaryList.filter { it.isChecked }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        mRecyclerView = null
    }


    /**
     * With clearCheckedList true, every row is unchecked before the refresh, so a later selection
     * starts empty.
     */
    fun disableSelectionMode(clearCheckedList: Boolean = false) {
        currentMode = DictionaryMode.VIEW
        if (clearCheckedList) {
            dictionaryList.map {
                it.isChecked = false
            }
        }
        // RecyclerView throws if notifyDataSetChanged runs while it computes layout. This method
        // can be reached from a checkbox listener fired inside onBindViewHolder, so the refresh
        // waits 300 ms whenever the list is busy, scrolling or detached.
        if (mRecyclerView != null
            && !mRecyclerView!!.isComputingLayout
            && mRecyclerView!!.scrollState == RecyclerView.SCROLL_STATE_IDLE
        )
            notifyDataSetChanged()
        else {
            Handler().postDelayed({ notifyDataSetChanged() }, 300)
        }
    }

    /**
     * Returns from MOVING to SELECTION and keeps the check states, so the same rows are still
     * ticked. It uses the same deferred-refresh rule as disableSelectionMode.
     */
    fun disableMoveMode() {
        currentMode = DictionaryMode.SELECTION
        if (mRecyclerView != null
            && !mRecyclerView!!.isComputingLayout
            && mRecyclerView!!.scrollState == RecyclerView.SCROLL_STATE_IDLE
        )
            notifyDataSetChanged()
        else {
            Handler().postDelayed({ notifyDataSetChanged() }, 300)
        }

    }


    /**
     * Scans the whole list and returns true when no row is checked. An empty list also gives true.
     */
    private fun selectionIsEmpty(): Boolean {
        var isEmpty = true
        dictionaryList.forEach {
            if (it.isChecked) {
                isEmpty = false
                return@forEach
            }
        }
        return isEmpty
    }


    /**
     * Listeners are set again on every bind because holders are recycled. Without this, a reused
     * holder would keep callbacks bound to the data of its previous row.
     */
    override fun onBindViewHolder(holder: WordHolder, position: Int) {
        val data = dictionaryList[position]
        // A folder row and a word row share one layout. Each bind makes one container visible and
        // the other invisible.
        if (data.dictionaryEntry.isFolder) {
            //folder
            holder.cbSelectionFolder?.setOnCheckedChangeListener { buttonView, isChecked ->
                if (!isChecked && selectionIsEmpty()) {
                    disableSelectionMode(true)
                    listener?.onModeSelectionDisabled()
                }
            }
            holder.clWord?.visibility = View.INVISIBLE
            holder.clFolder?.visibility = View.VISIBLE
            // Long-press only starts a selection from VIEW. Returning false in other modes lets
            // the event go on to other handlers.
            holder.clFolder?.setOnLongClickListener {
                if (mode != DictionaryMode.VIEW)
                    return@setOnLongClickListener false
                data.isChecked = true
                enableSelectionMode()
                listener?.onLongClick()
                return@setOnLongClickListener true
            }
            holder.tvFolderName?.text = data.dictionaryEntry.folderName
            // In SELECTION a tap toggles the check and mirrors it on the checkbox, which can fire
            // the listener above. In MOVING a checked folder cannot be opened, so items cannot be
            // moved into themselves. Otherwise the host opens the folder.
            holder.clFolder?.setOnClickListener {
                if (mode == DictionaryMode.SELECTION) {
                    data.isChecked = !data.isChecked
                    holder.cbSelectionFolder?.isChecked = data.isChecked
                    return@setOnClickListener
                } else if (mode == DictionaryMode.MOVING && data.isChecked) {
                    return@setOnClickListener
                }
                listener?.onItemFolderClick(data)
            }


        } else {
            //word
            holder.cbSelectionWord?.setOnCheckedChangeListener { buttonView, isChecked ->
                if (!isChecked && selectionIsEmpty()) {
                    disableSelectionMode(true)
                    listener?.onModeSelectionDisabled()
                }
            }
            holder.clFolder?.visibility = View.INVISIBLE
            holder.clWord?.visibility = View.VISIBLE
            holder.clWord?.setOnLongClickListener {
                if (mode != DictionaryMode.VIEW)
                    return@setOnLongClickListener false
                data.isChecked = true
                enableSelectionMode()
                listener?.onLongClick()
                return@setOnLongClickListener true
            }


            // Word rows only react to taps in SELECTION. In every other mode the tap does nothing.
            holder.clWord?.setOnClickListener {
                if (mode == DictionaryMode.SELECTION) {
                    data.isChecked = !data.isChecked
                    holder.cbSelectionWord?.isChecked = data.isChecked
                    return@setOnClickListener
                }
            }

            // Double quotes are stripped for display only; the stored entry keeps them. For
            // example, "hello" (with quotes) is shown as hello.
            holder.tvTextToTranslate?.text = data.dictionaryEntry.word.replace("\"", "")
            holder.tvTranslatedText?.text = data.dictionaryEntry.translation.replace("\"", "")
            holder.ivVolume?.setOnClickListener {
                listener?.onItemVolumeClick(data)
            }
            when (mode) {
                // The eye buttons get empty listeners here, so a holder recycled from a hidden
                // mode cannot still start the reveal flow.
                DictionaryMode.VIEW -> {
                    holder.ivVolume?.visibility = View.VISIBLE
                    holder.tvTextToTranslate?.visibility = View.VISIBLE
                    holder.tvTranslatedText?.visibility = View.VISIBLE
                    holder.ivEyeWord?.visibility = View.GONE
                    holder.ivEyeTranslate?.visibility = View.GONE
                    holder.ivEyeWord?.setOnClickListener {

                    }
                    holder.ivEyeTranslate?.setOnClickListener {

                    }

                }
                // The word is INVISIBLE rather than GONE, so the row keeps its height and layout
                // while the word is hidden.
                DictionaryMode.HIDE_WORD -> {
                    holder.ivVolume?.visibility = View.INVISIBLE
                    holder.tvTextToTranslate?.visibility = View.INVISIBLE
                    holder.tvTranslatedText?.visibility = View.VISIBLE
                    holder.ivEyeWord?.setImageResource(R.drawable.ic_eye)

                    holder.ivEyeWord?.visibility = View.VISIBLE
                    holder.ivEyeTranslate?.visibility = View.GONE
                    holder.ivEyeWord?.setOnClickListener {
                        // A visible word means a reveal is already running, so a second tap does
                        // not load another ad.
                        if (holder.tvTextToTranslate?.visibility == View.VISIBLE) {
                            return@setOnClickListener
                        }
                        // The dialog covers the time needed to load the ad. It is dismissed in
                        // both the load-failure and loaded callbacks.
                        val dialog = ProgressDialog(activity)
                        dialog.setMessage(activity.getString(R.string.loading_process))
                        dialog.show()
                        val adRequest = AdRequest.Builder().build()
                        InterstitialAd.load(activity,activity.getString(R.string.ad_interstitial_show_hidden_word), adRequest, object :
                            InterstitialAdLoadCallback() {
                            // If the ad cannot load, the word is still revealed, so showing the
                            // hidden text never depends on the ad.
                            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                                super.onAdFailedToLoad(loadAdError)
                                dialog.dismiss()
                                showHiddenWord(holder)
                            }

                            override fun onAdLoaded(createdInterstitialAd: InterstitialAd) {
                                super.onAdLoaded(createdInterstitialAd)
                                dialog.dismiss()
                                // The callback is registered before show() so that dismissal or a
                                // failed show both re-enable browser features and then reveal the
                                // word.
                                createdInterstitialAd.setFullScreenContentCallback(object : FullScreenContentCallback() {
                                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                        super.onAdFailedToShowFullScreenContent(adError)
                                        listener?.onEnableBrowserFeatures()

                                        showHiddenWord(holder)
                                    }

                                    override fun onAdDismissedFullScreenContent() {
                                        super.onAdDismissedFullScreenContent()
                                        listener?.onEnableBrowserFeatures()

                                        showHiddenWord(holder)
                                    }
                                })
                                // Browser features are turned off just before the full-screen ad
                                // appears. The callback above turns them back on on both exit
                                // paths.
                                listener?.onDisableBrowserFeatures()

                                createdInterstitialAd.show(activity)
                                Toast.makeText(activity, "onAdLoaded()", Toast.LENGTH_SHORT).show()
                            }
                        })
                    }
                    holder.ivEyeTranslate?.setOnClickListener {

                    }
                }
                // Mirrors the HIDE_WORD branch with the sides swapped: the translation is hidden,
                // and the volume button stays visible because the word is still shown.
                DictionaryMode.HIDE_TRANSLATION -> {
                    holder.ivVolume?.visibility = View.VISIBLE
                    holder.tvTextToTranslate?.visibility = View.VISIBLE
                    holder.tvTranslatedText?.visibility = View.INVISIBLE
                    holder.ivEyeTranslate?.setImageResource(R.drawable.ic_eye)

                    holder.ivEyeWord?.visibility = View.GONE
                    holder.ivEyeTranslate?.visibility = View.VISIBLE
                    holder.ivEyeTranslate?.setOnClickListener {
                        // A visible translation means a reveal is already running, so the tap is
                        // ignored.
                        if (holder.tvTranslatedText?.visibility == View.VISIBLE) {
                            return@setOnClickListener
                        }
                        val dialog = ProgressDialog(activity)
                        dialog.setMessage(activity.getString(R.string.loading_process))
                        dialog.show()
                        val adRequest = AdRequest.Builder().build()
                        InterstitialAd.load(activity,activity.getString(R.string.ad_interstitial_show_hidden_word), adRequest, object :
                            InterstitialAdLoadCallback() {
                            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                                super.onAdFailedToLoad(loadAdError)
                                dialog.dismiss()

                                // A load failure still reveals the translation, as in the word
                                // branch.
                                showHiddenTranslation(holder)
                            }

                            override fun onAdLoaded(createdInterstitialAd: InterstitialAd) {
                                super.onAdLoaded(createdInterstitialAd)
                                dialog.dismiss()
                                // Both ways out of the full-screen ad re-enable browser features
                                // and reveal the translation.
                                createdInterstitialAd.setFullScreenContentCallback(object : FullScreenContentCallback() {
                                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                        super.onAdFailedToShowFullScreenContent(adError)
                                        listener?.onEnableBrowserFeatures()

                                        showHiddenTranslation(holder)
                                    }

                                    override fun onAdDismissedFullScreenContent() {
                                        super.onAdDismissedFullScreenContent()
                                        listener?.onEnableBrowserFeatures()

                                        showHiddenTranslation(holder)
                                    }
                                })
                                listener?.onDisableBrowserFeatures()

                                createdInterstitialAd.show(activity)
                                Toast.makeText(activity, "onAdLoaded()", Toast.LENGTH_SHORT).show()
                            }
                        })
                    }
                }
                else -> {}

            }
        }


        // Second pass, for every row type: sets checkbox visibility, check state and background
        // for the current mode after the content above has been bound.
        when (mode) {
            DictionaryMode.SELECTION -> {
                if (data.dictionaryEntry.isFolder) {
                    //folder
                    holder.cbSelectionFolder?.visibility = View.VISIBLE
                    // Writing isChecked here can fire the listener set earlier in this bind when a
                    // recycled holder had the opposite state.
                    holder.cbSelectionFolder?.isChecked = data.isChecked
                    holder.clFolder?.setBackgroundResource(R.color.white)

                } else {
                    //item
                    holder.cbSelectionWord?.visibility = View.VISIBLE
                    holder.cbSelectionWord?.isChecked = data.isChecked
                    holder.clWord?.setBackgroundResource(R.color.white)
                }
            }
            // Checkboxes are hidden while moving. Checked rows get the medium grey background to
            // mark what is being moved, and the others stay white.
            DictionaryMode.MOVING -> {
                if (data.dictionaryEntry.isFolder) {
                    //folder
                    holder.cbSelectionFolder?.visibility = View.GONE
                    holder.cbSelectionFolder?.isChecked = data.isChecked
                    if (data.isChecked) {
                        holder.clFolder?.setBackgroundResource(R.color.gray_medium)
                    } else {
                        holder.clFolder?.setBackgroundResource(R.color.white)
                    }
                } else {
                    //item
                    holder.cbSelectionWord?.visibility = View.GONE
                    holder.cbSelectionWord?.isChecked = data.isChecked
                    if (data.isChecked) {
                        holder.clWord?.setBackgroundResource(R.color.gray_medium)
                    } else {
                        holder.clWord?.setBackgroundResource(R.color.white)
                    }
                }
            }
            else -> {
                if (data.dictionaryEntry.isFolder) {
                    //folder
                    holder.cbSelectionFolder?.visibility = View.GONE
                    holder.clFolder?.setBackgroundResource(R.color.white)

                } else {
                    //item
                    holder.cbSelectionWord?.visibility = View.GONE
                    holder.clWord?.setBackgroundResource(R.color.white)
                }
            }
        }


    }

    /**
     * Shows the word for 2500 ms, then hides it again if the words are still hidden. Each call
     * posts its own hide, so repeated reveals overlap rather than extend.
     */
    fun showHiddenWord(holder: WordHolder) {
        holder.ivEyeWord?.setImageResource(R.drawable.ic_eye_off)
        holder.tvTextToTranslate?.visibility = View.VISIBLE
        Handler().postDelayed(
            {
                // If the mode changed during the delay, the rebind has already set the word's
                // visibility for the new mode, so the delayed hide is skipped.
                if (mode != DictionaryMode.HIDE_WORD) return@postDelayed
                holder.ivEyeWord?.setImageResource(R.drawable.ic_eye)
                holder.tvTextToTranslate?.visibility = View.INVISIBLE
            },
            2500
        )
    }

    /**
     * Same timing as showHiddenWord: 2500 ms, then hidden again if translations are still hidden.
     */
    fun showHiddenTranslation(holder: WordHolder) {
        holder.ivEyeTranslate?.setImageResource(R.drawable.ic_eye_off)
        holder.tvTranslatedText?.visibility = View.VISIBLE
        Handler().postDelayed(
            {
                // Skipped once the mode is no longer HIDE_TRANSLATION, because the rebind for the
                // new mode already set the translation's visibility.
                if (mode != DictionaryMode.HIDE_TRANSLATION) return@postDelayed
                holder.ivEyeTranslate?.setImageResource(R.drawable.ic_eye)
                holder.tvTranslatedText?.visibility = View.INVISIBLE
            },
            2500
        )
    }


    /**
     * Replaces all rows and drops their check states. Two filter passes put folders first and
     * words after, each group keeping its input order. For example, [wordA, folderX, wordB]
     * becomes [folderX, wordA, wordB].
     */
    fun setData(list: List<DictionaryEntry>) {
        dictionaryList.clear()
        dictionaryList.addAll(list.filter { dictionaryEntry ->
            dictionaryEntry.isFolder
        }.map {
            DictionaryData(it)
        })
        dictionaryList.addAll(list.filter { dictionaryEntry ->
            !dictionaryEntry.isFolder
        }.map {
            DictionaryData(it)
        })
        notifyDataSetChanged()
    }

    /**
     * Resets to VIEW and reports selection as disabled before emptying the list, so the host can
     * drop any selection UI along with the data.
     */
    fun clear() {
        currentMode = DictionaryMode.VIEW
        listener?.onModeSelectionDisabled()
        dictionaryList.clear()
        notifyDataSetChanged()
    }

    /**
     * Same filter as enableMovingMode, but returns the stored entries instead of the row wrappers
     * and leaves the mode unchanged.
     */
    fun getCheckedList(): List<DictionaryEntry> {
        return dictionaryList.filter {
            it.isChecked
        }.map { data ->
            data.dictionaryEntry
        }
    }


    /**
     * Looks up every view once per holder. All of them are nullable and accessed through safe
     * calls, so a missing id just skips that view's setup instead of failing.
     */
    class WordHolder(val view: View) : RecyclerView.ViewHolder(view) {
        var clWord: View? = itemView.findViewById(R.id.cl_word)
        var clFolder: View? = itemView.findViewById(R.id.cl_folder)
        /**
         * This id and the two text view ids come from com.browser.translator.R, not the package's
         * own R class.
         */
        var ivVolume: AppCompatImageView? = itemView.findViewById(com.browser.translator.R.id.iv_volume)
        var ivEyeWord: AppCompatImageView? = itemView.findViewById(R.id.iv_eye_word)
        var ivEyeTranslate: AppCompatImageView? = itemView.findViewById(R.id.iv_eye_translate)
        var tvTextToTranslate: TextView? = itemView.findViewById(com.browser.translator.R.id.tv_text_to_translate)
        var tvTranslatedText: TextView? = itemView.findViewById(com.browser.translator.R.id.tv_translated_text)
        var tvFolderName: TextView? = itemView.findViewById(R.id.tv_folder_name)
        var cbSelectionWord: CheckBox? = itemView.findViewById(R.id.cb_selection_word)
        var cbSelectionFolder: CheckBox? = itemView.findViewById(R.id.cb_selection_folder)
    }
}
