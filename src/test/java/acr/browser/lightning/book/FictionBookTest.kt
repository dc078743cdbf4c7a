/*
 * Checks how FictionBook parses an FB2 document read from a file Uri. fileUri writes the XML to a
 * temp file, fb2 wraps a body in the FictionBook root with a default description, and read builds
 * the book with the Robolectric application as context. Each test then compares the book's title,
 * the number of main-body sections and the text of each section's elements in order.
 */
package acr.browser.lightning.book

import acr.browser.lightning.book.fb2.FictionBook
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Writes [xml] to a temp file and returns its file Uri. */
fun fileUri(xml: String, suffix: String): Uri =
    Uri.fromFile(File.createTempFile("book", suffix).apply { writeText(xml); deleteOnExit() })

/**
 * The spaces around " Tale " show that the title comes back trimmed as "Tale". Passing description
 * = "" leaves the description element out entirely.
 */
fun fb2(body: String, description: String = "<description><title-info><book-title> Tale </book-title></title-info></description>") =
    """<?xml version="1.0" encoding="UTF-8"?><FictionBook xmlns="http://www.gribuser.ru/xml/fictionbook/2.0">$description$body</FictionBook>"""

@RunWith(RobolectricTestRunner::class)
class FictionBookTest {

    private fun read(xml: String) = FictionBook(fileUri(xml, ".fb2"), RuntimeEnvironment.getApplication())

    /**
     * Lists the text of every element of one main-body section; the !! throws if the book has no
     * main body.
     */
    private fun FictionBook.texts(section: Int) = body!!.sections[section].elements.map { it.text }

    @Test
    fun sectionsKeepDocumentOrderWithNestedContentAndPoems() {
        val book = read(fb2("""
            <body name="notes"><section><p>note</p></section></body>
            <body><title><p>Tale</p></title>
             <section><title><p>One</p></title><p>a <emphasis>b</emphasis></p>
              <section><p>inner</p></section>
              <poem><title><p>Song</p></title><stanza><v>line 1</v><subtitle>sub</subtitle><v>line 2</v></stanza></poem>
              <empty-line/><p>end</p>
             </section>
             <section><p>two</p></section>
            </body>"""))

        assertEquals("Tale", book.title)
        // Only the body without name="notes" supplies sections, and the nested section is folded
        // into its parent, so the count is two.
        assertEquals(2, book.body!!.sections.size)
        // Worked order: the section title "One", the paragraph with emphasis joined as "a b", the
        // nested paragraph, the poem title, two verse lines with the subtitle between them, then
        // "end". The empty-line adds no entry, and the body's own title is not part of any
        // section.
        assertEquals(listOf("One", "a b", "inner", "Song", "line 1", "sub", "line 2", "end"), book.texts(0))
        assertEquals(listOf("two"), book.texts(1))
    }

    @Test
    fun missingDescriptionOrBodyGivesNull() {
        val noDescription = read(fb2("<body><section><p>x</p></section></body>", description = ""))
        assertNull(noDescription.title)
        assertEquals(listOf("x"), noDescription.texts(0))

        // A book whose only body is named notes still gets its title, but it has no main body.
        val onlyNotes = read(fb2("""<body name="notes"><section><p>n</p></section></body>"""))
        assertEquals("Tale", onlyNotes.title)
        assertNull(onlyNotes.body)
    }

    @Test
    fun unreadableFileLeavesBothNull() {
        // Text that is not XML leaves both fields null instead of throwing from the constructor.
        val book = read("not xml")
        assertNull(book.title)
        assertNull(book.body)
    }
}
