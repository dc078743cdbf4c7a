/*
 * Drives DictionaryDatabase through folders, source languages, search, updating an existing word,
 * moving, removing and clearing. add stores each word with the translation "t-" plus the word, in
 * target language "ru", under a parent id, where 0 is the top level. names reduces a result to
 * folder names and words as a set, so the order of entries does not matter.
 */
package acr.browser.lightning.dictionary

import acr.browser.lightning.app
import acr.browser.lightning.database.translation_dictionary.DictionaryDatabase
import acr.browser.lightning.database.translation_dictionary.DictionaryEntry
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DictionaryDatabaseTest {
    private val db = DictionaryDatabase(app)

    private fun add(word: String, from: String, parent: Long = 0L) =
        db.addDictionaryEntry(word, "t-$word", from, "ru", parent).blockingAwait()

    private fun List<DictionaryEntry>.names() = map { if (it.isFolder) it.folderName else it.word }.toSet()

    @Test
    fun foldersLanguagesAndSearch() {
        // addFolder returns the new folder's id, which later calls use as a parent.
        val lesson = db.addFolder("en", "Lesson", 0L).blockingGet()
        add("cat", "EN")
        add("perro", "es")
        add("dog", "en", lesson)
        // A folder lists only its direct children, so dog, stored inside Lesson, is not in the
        // top-level list.
        assertEquals(setOf("Lesson", "cat", "perro"), db.findDictionaryEntriesInFolder(0L).blockingGet().names())
        assertEquals(setOf("dog"), db.findDictionaryEntriesInFolder(lesson).blockingGet().names())
        // "EN" was stored lower-cased, so it counts as "en"
        assertEquals(setOf("Lesson", "cat"), db.findDictionaryEntriesInFolderByLanguage(0L, "en").blockingGet().names())
        // Each language is listed once, although "en" is used by a folder and two words.
        assertEquals(listOf("en", "es"), db.getDictionaryLanguages().blockingGet().map { it.language })
        // Search also matches part of a translation: "t-pe" finds perro through "t-perro".
        assertEquals(setOf("perro"), db.findDictionaryEntriesContaining("t-pe").blockingGet().names())
        // The language filter applies to search as well: perro is "es", so an "en" search finds
        // nothing.
        assertEquals(setOf<String>(), db.findDictionaryEntriesContainingByLanguage("perro", "en").blockingGet().names())
        // The by-language list is not limited to one folder, so dog inside Lesson appears next to
        // cat.
        assertEquals(setOf("Lesson", "cat", "dog"), db.lastHundredDictionaryEntriesByLanguage("en").blockingGet().names())
    }

    @Test
    fun existingWordIsUpdatedThenMovedAndRemoved() {
        add("cat", "en")
        val folder = db.addFolder("", "F", 0L).blockingGet()
        // Adding "cat" again updates the existing row instead of creating a new one. The total
        // stays at 2 (the word and F), and cat now has translation "chat", language "fr", and sits
        // inside F.
        db.addDictionaryEntry("cat", "chat", "fr", "ru", folder).blockingAwait()
        assertEquals(2, db.lastHundredDictionaryEntries().blockingGet().size)
        val cat = db.findDictionaryEntriesInFolder(folder).blockingGet().single()
        assertEquals(listOf("cat", "chat", "fr"), listOf(cat.word, cat.translation, cat.languageFrom))

        // moveElements sets the parent to 0, bringing cat back to the top level next to F.
        db.moveElements(listOf(cat), 0L).blockingAwait()
        assertEquals(setOf("F", "cat"), db.findDictionaryEntriesInFolder(0L).blockingGet().names())
        db.removeElements(listOf(cat)).blockingAwait()
        assertEquals(setOf("F"), db.findDictionaryEntriesInFolder(0L).blockingGet().names())
        // deleteDictionary removes folders as well as words, leaving no entries.
        db.deleteDictionary().blockingAwait()
        assertEquals(0, db.lastHundredDictionaryEntries().blockingGet().size)
    }
}
