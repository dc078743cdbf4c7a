package acr.browser.lightning.book.epub

import org.w3c.dom.Document
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.net.URI
import java.nio.file.Paths
import java.util.zip.ZipInputStream
import javax.xml.parsers.DocumentBuilderFactory

/**
 * An EPUB's package: dc:title and the chapters in spine order, each with its zip path and text.
 */
class EpubBook(val title: String?, val chapters: List<Chapter>) {

	class Chapter(val path: String, val content: String)

	companion object {
		private const val DC = "http://purl.org/dc/elements/1.1/"

		/**
		 * Reads the zip in [input]: META-INF/container.xml names the package file, whose manifest
		 * and spine give the chapters. A missing container or package file throws IOException; a
		 * spine item whose file is missing is skipped.
		 */
		fun read(input: InputStream): EpubBook {
			val files = HashMap<String, ByteArray>()
			ZipInputStream(input).use { zip ->
				generateSequence { zip.nextEntry }.filterNot { it.isDirectory }
					.forEach { files[it.name] = zip.readBytes() }
			}
			val container = xml(files, "META-INF/container.xml")
			val opfPath = container.getElementsByTagNameNS("*", "rootfile").item(0)
				?.attributes?.getNamedItem("full-path")?.nodeValue
				?: throw IOException("no rootfile in container.xml")
			val opf = xml(files, opfPath)
			val hrefs = opf.getElementsByTagNameNS("*", "item").let { items ->
				(0 until items.length).associate {
					items.item(it).attributes.run {
						getNamedItem("id")?.nodeValue to getNamedItem("href")?.nodeValue
					}
				}
			}
			val spine = opf.getElementsByTagNameNS("*", "itemref")
			val chapters = (0 until spine.length).mapNotNull {
				val href = hrefs[spine.item(it).attributes.getNamedItem("idref")?.nodeValue]
				val path = href?.let { resolve(opfPath, href) }
				files[path]?.let { bytes -> Chapter(path!!, String(bytes, Charsets.UTF_8)) }
			}
			val title = opf.getElementsByTagNameNS(DC, "title").item(0)?.textContent?.trim()
			return EpubBook(title, chapters)
		}

		private fun xml(files: Map<String, ByteArray>, path: String): Document {
			val bytes = files[path] ?: throw IOException("missing $path")
			val factory = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }
			return factory.newDocumentBuilder().parse(ByteArrayInputStream(bytes))
		}

		/** The zip path of [href] (URL-encoded, relative to the package file, maybe with #part). */
		private fun resolve(opfPath: String, href: String): String {
			val decoded = try {
				URI(href.substringBefore('#')).path
			} catch (e: Exception) {
				href.substringBefore('#')
			}
			return Paths.get("/" + opfPath).resolveSibling(decoded).normalize().toString()
				.removePrefix("/")
		}
	}
}
