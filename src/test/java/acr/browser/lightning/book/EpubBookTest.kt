/*
 * Tests EpubBook.read against EPUBs built in memory. zip packs name-to-text entries, and epubFiles
 * writes a container naming OPS/book.opf plus a package holding a title, three manifest items and
 * a spine in the given order. The manifest mixes a plain href, a percent-encoded href with a
 * fragment, and one that leaves OPS for a file never written. One book therefore covers path
 * resolution, decoding, skipping and spine order.
 */
package acr.browser.lightning.book

import acr.browser.lightning.book.epub.EpubBook
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** A zip of the given files. */
fun zip(files: Map<String, String>): ByteArray = ByteArrayOutputStream().also { out ->
    ZipOutputStream(out).use { zip ->
        files.forEach { (name, text) -> zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()) }
    }
}.toByteArray()

/** An EPUB whose package is OPS/book.opf, with the chapters in [spine] order (ids c1, c2, ...). */
fun epubFiles(title: String, spine: List<String>, chapters: Map<String, String>) = mapOf(
    "mimetype" to "application/epub+zip",
    "META-INF/container.xml" to """<container xmlns="urn:oasis:names:tc:opendocument:xmlns:container"><rootfiles><rootfile full-path="OPS/book.opf"/></rootfiles></container>""",
    "OPS/book.opf" to """<package xmlns="http://www.idpf.org/2007/opf"><metadata xmlns:dc="http://purl.org/dc/elements/1.1/"><dc:title>$title</dc:title></metadata>
        <manifest><item id="c1" href="text/one.xhtml"/><item id="c2" href="text/two%20b.xhtml#top"/><item id="c3" href="../gone.xhtml"/></manifest>
        <spine>${spine.joinToString("") { "<itemref idref=\"$it\"/>" }}</spine></package>""",
) + chapters

class EpubBookTest {

    @Test
    fun chaptersFollowTheSpineFromThePackageNamedByTheContainer() {
        // The spine order c2, c3, c1 differs from the manifest order, and the expected paths
        // follow the spine. The href "two%20b.xhtml#top" is expected to resolve to "OPS/text/two
        // b.xhtml".
        val files = epubFiles("Book", listOf("c2", "c3", "c1"), mapOf(
            "OPS/text/one.xhtml" to "<p>one</p>", "OPS/text/two b.xhtml" to "<p>two</p>"))
        val book = EpubBook.read(zip(files).inputStream())

        assertEquals("Book", book.title)
        // c3 names a missing file, so it is skipped.
        assertEquals(listOf("OPS/text/two b.xhtml", "OPS/text/one.xhtml"), book.chapters.map { it.path })
        assertEquals("<p>two</p>", book.chapters[0].content)
    }

    @Test(expected = IOException::class)
    fun missingPackageFileFails() {
        // Dropping the package file that container.xml names makes read throw IOException.
        val files = epubFiles("Book", listOf("c1"), emptyMap()) - "OPS/book.opf"
        EpubBook.read(zip(files).inputStream())
    }
}
