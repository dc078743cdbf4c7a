/*
 * Runs BottomSheetDictionaryPresenterImpl against a real DictionaryDatabase and a dynamic proxy of
 * BottomSheetDictionaryView. Both schedulers are trampolines, so the presenter's database work
 * finishes before each presenter call returns. The tests read the argument of the last call to a
 * named view method to check the folder stack, the path label, snackbar messages and moving
 * entries between folders.
 */
package acr.browser.lightning.dictionary

import acr.browser.lightning.R
import acr.browser.lightning.app
import acr.browser.lightning.database.translation_dictionary.DictionaryDatabase
import acr.browser.lightning.database.translation_dictionary.DictionaryEntry
import acr.browser.lightning.preference.UserPreferences
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DictionaryPresenterTest {
    /** Records every view call with its first argument; Boolean members answer false. */
    private val calls = mutableListOf<Pair<String, Any?>>()
    /**
     * args is null for methods without parameters, so those calls are recorded with null.
     */
    private val view = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(BottomSheetDictionaryView::class.java)) { _, m, args ->
        calls += m.name to args?.firstOrNull()
        if (m.returnType == Boolean::class.javaPrimitiveType) false else null
    } as BottomSheetDictionaryView
    private val db = DictionaryDatabase(app)
    private val languageModel = LanguageModel(UserPreferences(app), app)
    private val presenter = BottomSheetDictionaryPresenterImpl(
        view, db, languageModel, Schedulers.trampoline(), Schedulers.trampoline()
    )

    /**
     * Throws NoSuchElementException if the view method was never called.
     */
    private fun last(name: String) = calls.last { it.first == name }.second

    @Suppress("UNCHECKED_CAST")
    private fun shown() = last("updateDictionary") as List<DictionaryEntry>

    @Test
    fun folderStackAndPath() {
        val a = db.addFolder("", "A", 0L).blockingGet()
        val b = db.addFolder("", "B", a).blockingGet()
        db.addDictionaryEntry("cat", "кот", "en", "ru", b).blockingAwait()
        // Opens the dictionary at the top level, where folder A is the only entry.
        presenter.onDictionaryClick(4)
        // Each folder click enters the only folder shown, first A and then B.
        presenter.onFolderClick(shown().single())
        presenter.onFolderClick(shown().single())
        // The path adds " name /" for each folder on the stack, giving " A / B /".
        assertEquals(" A / B /", last("updateCurrentFolderPath"))
        assertEquals("cat", shown().single().word)

        // A new word goes into the open folder B, which now holds two entries.
        presenter.addNewWord("dog", "пёс", "en", "ru")
        assertEquals(2, db.findDictionaryEntriesInFolder(b).blockingGet().size)
        // An empty folder name is rejected with error_create_folder.
        presenter.addNewFolder("")
        assertEquals(R.string.error_create_folder, last("showSnackbar"))

        // Each back press pops one folder and returns true; at the top level it returns false and
        // leaves the path empty.
        assertTrue(presenter.backInDictionary(null))
        assertEquals(" A /", last("updateCurrentFolderPath"))
        assertEquals("B", shown().single().folderName)
        assertTrue(presenter.backInDictionary(null))
        assertEquals("", last("updateCurrentFolderPath"))
        assertFalse(presenter.backInDictionary(null))
    }

    @Test
    fun moveIntoTheOpenFolder() {
        val a = db.addFolder("", "A", 0L).blockingGet()
        db.addDictionaryEntry("cat", "кот", "en", "ru", 0L).blockingAwait()
        presenter.onDictionaryClick(4)
        // Marks cat as selected for moving. Moving while still at the top level, where cat already
        // is, reports same_folders.
        presenter.onMoveDictionaryClick(listOf(DictionaryData(shown().first { !it.isFolder }, true)))
        presenter.onMoveToFolderDictionaryClick()
        assertEquals(R.string.same_folders, last("showSnackbar"))

        // After entering A, the move puts cat into A, and the reloaded list shows only cat.
        presenter.onFolderClick(shown().first { it.isFolder })
        presenter.onMoveToFolderDictionaryClick()
        assertEquals("cat", db.findDictionaryEntriesInFolder(a).blockingGet().single().word)
        assertEquals("cat", shown().single().word)
    }
}
