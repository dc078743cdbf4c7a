package acr.browser.lightning.book.fb2

import android.content.Context
import android.net.Uri
import android.util.Log
import com.welretro.parser.fb2.Body
import org.w3c.dom.Node
import javax.xml.parsers.DocumentBuilderFactory

/**
 * An FB2 book read from [uri]. A file that can't be read or parsed leaves both fields null.
 */
class FictionBook(uri: Uri, context: Context) {

	/** description/title-info/book-title, trimmed; null when missing. */
	var title: String? = null
		private set

	/** The main body: the first body not named "notes"; null when there is none. */
	var body: Body? = null
		private set

	init {
		try {
			val root = context.contentResolver.openInputStream(uri)!!.use {
				DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it).documentElement
			}
			title = root.child("description")?.child("title-info")?.child("book-title")
				?.textContent?.trim()
			body = root.children("body")
				.firstOrNull { it.attributes?.getNamedItem("name")?.nodeValue != "notes" }
				?.let { Body(it) }
		} catch (e: Exception) {
			Log.e(TAG, "can't read $uri", e)
		}
	}

	private fun Node.children(name: String): List<Node> =
		(0 until childNodes.length).map { childNodes.item(it) }.filter { it.nodeName == name }

	private fun Node.child(name: String): Node? = children(name).firstOrNull()

	companion object {
		private const val TAG = "FictionBook"
	}
}
