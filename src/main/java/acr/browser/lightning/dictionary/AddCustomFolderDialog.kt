/*
 * Wraps a plain Dialog that asks for a folder name and hands it to a caller-supplied
 * OnDialogButtonClick listener. The constructor inflates the layout and wires up the views. The
 * caller then registers the listener, calls showDialog, and later calls dismissDialog itself,
 * because neither the add button nor the close icon closes the dialog. Clicks made before a
 * listener is set are silently ignored because of the safe calls.
 */
package acr.browser.lightning.dictionary

import acr.browser.lightning.R

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

class AddCustomFolderDialog(val activity: Activity) {

    private val mDialog: Dialog = Dialog(activity)
    private var mOnDialogButtonClick: OnDialogButtonClick? = null

    init {
        mDialog.setContentView(R.layout.dialog_add_custom_folder)
        mDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        mDialog.setCancelable(true)

        val etFolder: TextView = mDialog.findViewById(R.id.et_folder)
        val tvAddFolder: TextView = mDialog.findViewById(R.id.tv_add_folder)
        val ivClose: ImageView = mDialog.findViewById(R.id.iv_close)

        // Posted on the main looper with a 300 ms delay, so focus and the forced keyboard are
        // applied after construction has returned and the caller has had time to show the dialog.
        Handler(Looper.getMainLooper()).postDelayed({
            etFolder.requestFocus()
            val inputMethodManager =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            inputMethodManager?.toggleSoftInput(
                InputMethodManager.SHOW_FORCED,
                InputMethodManager.SHOW_FORCED
            )
        }, 300L)

        tvAddFolder.setOnClickListener {
            val folderName = etFolder.text.toString()
            // An empty name only shows a toast: the listener is not called and the dialog stays
            // open, so a blank folder is never passed on.
            if (folderName.isEmpty()) {
                Toast.makeText(activity, "Input error", Toast.LENGTH_SHORT).show()
            } else {
                val inputManager =
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(
                    mDialog.currentFocus?.windowToken, InputMethodManager.HIDE_IMPLICIT_ONLY
                )
                mOnDialogButtonClick?.onAddFolderClick(folderName = folderName)
            }
        }
        ivClose.setOnClickListener {
            mOnDialogButtonClick?.onCancelClick()
        }
    }

    fun showDialog() {
        mDialog.show()
    }

    fun dismissDialog() {
        // The keyboard is hidden only when some view in the dialog holds focus, because the window
        // token comes from that view; the dialog is dismissed in either case.
        if (mDialog.currentFocus != null) {
            val imm =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.hideSoftInputFromWindow(mDialog.currentFocus!!.windowToken, 0)
        }
        mDialog.dismiss()
    }

    fun setOnDialogButtonClick(onDialogButtonClick: OnDialogButtonClick) {
        mOnDialogButtonClick = onDialogButtonClick
    }

    interface OnDialogButtonClick {
        fun onAddFolderClick(folderName: String)
        fun onCancelClick()
    }
}
