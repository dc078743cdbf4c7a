/*
 * Defines a book view contract where only updateView is required and the text-selection hooks
 * default to doing nothing or returning null.
 */
package acr.browser.lightning.book

import android.net.Uri
import android.view.ActionMode
import android.webkit.WebView

interface BaseBookView {

	fun updateView(title: String, uri: Uri)

	fun setOnTextListener(onTextListener: OnTextListener) {}

	/**
	 * Null means the view offers no WebView for selection.
	 */
	fun getWebViewForSelection(): WebView? = null

	fun onActionModeStarted(mode: ActionMode?) {}

	interface OnTextListener {
		fun onTextSelected(text: String?)
	}

}
