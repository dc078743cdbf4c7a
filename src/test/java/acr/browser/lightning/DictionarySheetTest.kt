/*
 * Drives MainActivity under Robolectric through translating a selected word, from a web page or an
 * FB2 book, and through the dictionary bottom sheet: folders, adding words, checking rows to move
 * or remove them, learn modes, search, language filters, speech and the one-time tutorial. Each
 * test seeds DictionaryDatabase, and favourites or books where needed, before launching. It then
 * acts through view clicks and reads the sheet back through rows. setUp points the shared static
 * TranslateUtils.serviceUrl at the translation service and sets Russian as the native language,
 * and tearDown puts the URL back. Results that arrive on the looper are polled with idleUntil
 * rather than asserted at once.
 */
package acr.browser.lightning

import acr.browser.lightning.browser.UserHelper
import acr.browser.lightning.database.books.BooksDatabase
import acr.browser.lightning.database.favourites.FavouritesDatabase
import acr.browser.lightning.database.translation_dictionary.DictionaryDatabase
import acr.browser.lightning.preference.UserPreferences
import acr.browser.lightning.utils.TranslateUtils
import acr.browser.lightning.utils.Utils
import android.text.Selection
import android.text.Spannable
import androidx.documentfile.provider.DocumentFile
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import me.toptas.fancyshowcase.FancyShowCaseView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import translate.TranslateStandIn
import java.util.Locale

/** Translating a selection and the dictionary sheet, through MainActivity. */
@RunWith(RobolectricTestRunner::class)
class DictionarySheetTest {
    /**
     * A new instance is built for each test, since JUnit creates one test object per method. Tests
     * seed words through it before launch and read back through it what the UI saved.
     */
    private val db = DictionaryDatabase(app)
    /**
     * Captured when the test object is constructed, which is before setUp replaces it, so tearDown
     * can restore the value the rest of the suite sees.
     */
    private val defaultUrl = TranslateUtils.serviceUrl

    @Before
    fun setUp() {
        // The assertions below expect every translation to come back as the target language code
        // in brackets before the text. For example, gato into ru gives "[ru] gato", so expected
        // values can be written without knowing a real translation.
        TranslateUtils.serviceUrl = TranslateStandIn.start()
        // With ru as the native language, ru is the target of every translation and every saved
        // word. The exception is nativeLanguageLabelPicksTheLanguageOfNewWords, which switches to
        // Spanish and then expects "[es] dog".
        UserPreferences(app).apply { nativeLanguage = "ru"; nativeLanguageDisplay = "Russian" }
    }

    @After
    fun tearDown() {
        TranslateUtils.serviceUrl = defaultUrl
    }

    /**
     * Compared against STATE_EXPANDED or STATE_COLLAPSED of the BottomSheetBehavior attached to
     * the dictionary sheet.
     */
    private val MainActivity.sheetState get() = BottomSheetBehavior.from<View>(findViewById(R.id.bottom_sheet_dictionary)).state
    private val MainActivity.list: RecyclerView get() = findViewById(R.id.rv_dictionary_bottom_sheet)
    private fun MainActivity.click(id: Int) = findViewById<View>(id).performClick()
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Turns each attached child into its label. A row whose folder block is VISIBLE is a folder
     * and yields its folder name, and any other row yields its word. The result holds folders and
     * words in screen order, such as ["Animales", "gato"]. Only children currently laid out are
     * counted, not every adapter item.
     */
    private fun RecyclerView.rows() = (0 until childCount).map { getChildAt(it) }.map {
        if (it.findViewById<View>(R.id.cl_folder).visibility == View.VISIBLE) it.findViewById<TextView>(R.id.tv_folder_name).text
        else it.findViewById<TextView>(R.id.tv_text_to_translate).text
    }.map { it.toString() }

    /** Clicks (or long-presses) the part [id] of the row showing [name]. */
    private fun MainActivity.press(name: String, id: Int, long: Boolean = false) =
        list.getChildAt(list.rows().indexOf(name)).findViewById<View>(id).let { if (long) it.performLongClick() else it.performClick() }

    /**
     * Collects, depth first, the text of every shown TextView in the tree. EditTexts count too. A
     * hidden view, or one that is neither a TextView nor a ViewGroup, contributes nothing, and
     * neither do its children.
     */
    private fun View.texts(): List<String> = if (!isShown) emptyList() else if (this is TextView) listOf(text.toString())
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).texts() } } ?: emptyList()

    /**
     * The whole window decor is searched, so the check passes as soon as any shown text equals the
     * resource string, wherever the snackbar is placed.
     */
    private fun MainActivity.awaitSnackbar(res: Int) = idleUntil { window.decorView.texts().contains(getString(res)) }

    /** Presses the Dictionary button on a laid-out screen; past the 200 ms toggle the sheet must be in the wanted state. */
    private fun MainActivity.toggleDictionary(expanded: Boolean) {
        idleFor(100)
        click(R.id.tv_dictionary_button)
        // The 700 ms wait is well past the 200 ms toggle, so the polled state below is the settled
        // one rather than one caught midway.
        idleFor(700)
        val want = if (expanded) BottomSheetBehavior.STATE_EXPANDED else BottomSheetBehavior.STATE_COLLAPSED
        idleUntil { sheetState == want }
    }

    /**
     * Opens the sheet and waits until the rows equal the given labels exactly and in order. Called
     * with no labels, it waits for an empty list.
     */
    private fun MainActivity.openDictionary(vararg rows: String) {
        toggleDictionary(true)
        idleUntil { list.rows() == rows.toList() }
    }

    /**
     * Saves word with translation "tr-" plus the word, from language from into ru, under parent
     * (0L is the root level). The 3 ms sleep keeps inserts apart, and the expected lists rely on
     * newest first: saving cat and then dog gives rows dog, cat, with folders listed ahead of
     * words.
     */
    private fun word(word: String, from: String, parent: Long = 0L) =
        db.addDictionaryEntry(word, "tr-$word", from, "ru", parent).blockingAwait().also { Thread.sleep(3) }

    @Test
    fun webSelectionTranslatesAndAdds() {
        // The entry is visited three times, and the test then expects exactly one favourites row,
        // for this entry.
        FavouritesDatabase(app).visitFavouriteEntry("https://fav.org/", "Fav").repeat(3).blockingAwait()
        val ui = launchMain()
        val favourites = ui.findViewById<RecyclerView>(R.id.rv_data)
        idleUntil { favourites.childCount == 1 }
        // Opening the favourite puts a WebView into content_frame, and the selection steps act on
        // that WebView.
        favourites.getChildAt(0).performClick()
        val webView = ui.findViewById<FrameLayout>(R.id.content_frame).getChildAt(0) as WebView

        // Calling onActionModeStarted with no real ActionMode makes the activity ask the page for
        // its selection through evaluateJavascript. The shadow then hands the captured callback
        // the result.
        ui.onActionModeStarted(null)
        // The value is JSON-quoted, the way evaluateJavascript delivers strings, and the word
        // assertion expects it unquoted as gato.
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue("\"gato\"")
        val translateSheet = BottomSheetBehavior.from<View>(ui.findViewById(R.id.cv_bottom_sheet_translate))
        idleUntil { ui.text(R.id.tv_translate_translation) == "[ru] gato" }
        assertEquals("gato", ui.text(R.id.tv_translate_word))
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, translateSheet.state)

        ui.click(R.id.tv_translate_add_to_dictionary)
        // The insert finishes after the click returns, so the database is polled before the single
        // entry is read.
        idleUntil { db.findDictionaryEntriesInFolder(0L).blockingGet().isNotEmpty() }
        val e = db.findDictionaryEntriesInFolder(0L).blockingGet().single()
        // For this web selection the saved source language is en, and the target is ru, from
        // setUp.
        assertEquals(listOf("gato", "[ru] gato", "en", "ru"), listOf(e.word, e.translation, e.languageFrom, e.languageTo))
        idleUntil { translateSheet.state == BottomSheetBehavior.STATE_COLLAPSED }
    }

    @Test
    fun fb2SelectionOpensTheTranslateSheet() {
        // The asset is copied to a real file so DocumentFile can give a file URI that the books
        // list can open.
        val file = Utils.copyAsset(app, "Dos amigos.fb2")
        BooksDatabase(app).visitBookEntry(DocumentFile.fromFile(file).uri.toString(), file.name, true).blockingAwait()
        val ui = launchMain()
        ui.click(R.id.tv_books)
        val books = ui.findViewById<RecyclerView>(R.id.rv_data)
        idleUntil { books.childCount == 1 }
        books.getChildAt(0).performClick()
        // Under Robolectric a scroll bar's fade never ends and would keep the looper busy.
        ui.findViewById<View>(R.id.sv_book_content).isVerticalScrollBarEnabled = false
        val content = ui.findViewById<TextView>(R.id.tv_book_content)
        // The expected word is the first eight characters, trimmed, matching the selection range 0
        // until 8.
        val selected = content.text.substring(0, 8).trim()
        // The range 0 to 8 is selected and then collapsed to a caret at 0. The assertions expect
        // the earlier range, not the empty one, to be translated.
        Selection.setSelection(content.text as Spannable, 0, 8)
        Selection.setSelection(content.text as Spannable, 0)
        idleUntil { ui.text(R.id.tv_translate_translation) == "[ru] $selected" }
        assertEquals(selected, ui.text(R.id.tv_translate_word))
    }

    @Test
    fun buttonTogglesSheetWithFoldersThenWordsOfLanguage() {
        word("gato", "es")
        word("cat", "en")
        // The folder is saved with language es, so it belongs to the same language as gato and is
        // listed before it.
        db.addFolder("es", "Animales", 0L).blockingGet()
        // Setting es before launch limits the sheet to Spanish items, which is why cat (en) is
        // absent from the expected rows.
        UserPreferences(app).currentDictionaryLanguage = "es"
        val ui = launchMain()

        ui.openDictionary("Animales", "gato")
        // The label shows the display name of the current dictionary language, and the native
        // label comes from setUp.
        assertEquals("Spanish", ui.text(R.id.tv_current_dictionary_language))
        assertEquals("Russian", ui.text(R.id.tv_current_native_language))
        ui.toggleDictionary(false)
    }

    @Test
    fun foldersOpenGoBackAndAreAdded() {
        // The returned id becomes the parent of dog, so the root level shows only the folder.
        val animals = db.addFolder("", "Animals", 0L).blockingGet()
        word("dog", "en", animals)
        val ui = launchMain()
        ui.openDictionary("Animals")

        ui.press("Animals", R.id.cl_folder)
        idleUntil { ui.list.rows() == listOf("dog") }
        assertEquals(" Animals /", ui.text(R.id.tv_current_folder_path))
        // Back from inside a folder returns to the root list and leaves the sheet expanded rather
        // than closing it.
        ui.onBackPressed()
        idleUntil { ui.list.rows() == listOf("Animals") }
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, ui.sheetState)

        ui.click(R.id.cv_dictionary_action_add_folder)
        val dialog = ShadowDialog.getLatestDialog()
        // Submitting an empty name is refused with an Input error toast and leaves the dialog open
        // for the second attempt.
        dialog.findViewById<View>(R.id.tv_add_folder).performClick()
        assertEquals("Input error", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<EditText>(R.id.et_folder).setText("Birds")
        dialog.findViewById<View>(R.id.tv_add_folder).performClick()
        ui.awaitSnackbar(R.string.success_create_folder)
        // Compared as a set because the test does not fix the order of the two folders.
        idleUntil { ui.list.rows().toSet() == setOf("Animals", "Birds") }
        assertFalse(dialog.isShowing)
    }

    @Test
    fun addWordTranslatesAndSavesInOpenFolder() {
        val animals = db.addFolder("", "Animals", 0L).blockingGet()
        val ui = launchMain()
        ui.openDictionary("Animals")
        ui.press("Animals", R.id.cl_folder)
        // Both conditions are polled together, so the folder is known to be open and empty before
        // the word is added into it.
        idleUntil { ui.list.rows().isEmpty() && ui.text(R.id.tv_current_folder_path) == " Animals /" }

        ui.click(R.id.cv_dictionary_action_add_word)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tv_add_word).performClick()
        assertEquals("Input error", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<EditText>(R.id.et_word_to_translate).setText("perro")
        // Typing fills the translation field. Waiting for it before submitting makes the saved
        // translation the one shown.
        idleUntil { dialog.findViewById<EditText>(R.id.et_translation).text.toString() == "[ru] perro" }
        dialog.findViewById<View>(R.id.tv_add_word).performClick()

        ui.awaitSnackbar(R.string.success_add_word)
        idleUntil { ui.list.rows() == listOf("perro") }
        // Reading by the folder's id shows the word was stored inside the open folder rather than
        // at root level.
        val e = db.findDictionaryEntriesInFolder(animals).blockingGet().single()
        assertEquals(listOf("perro", "[ru] perro", "ru"), listOf(e.word, e.translation, e.languageTo))
    }

    @Test
    fun longPressSelectsThenMoveAndRemove() {
        val animals = db.addFolder("", "Animals", 0L).blockingGet()
        word("cat", "en")
        word("dog", "en")
        val ui = launchMain()
        ui.openDictionary("Animals", "dog", "cat")

        // Remove with nothing checked enters selection; Move then has nothing to move.
        ui.click(R.id.cv_dictionary_action_remove)
        // Move and then Move-to-folder with nothing checked must leave the rows unchanged. The
        // short idle gives any change time to appear.
        ui.click(R.id.cl_action_move)
        ui.click(R.id.cl_action_move_to_folder)
        idleFor(100)
        assertEquals(listOf("Animals", "dog", "cat"), ui.list.rows())

        // Moving into the folder the word is in changes nothing.
        ui.press("dog", R.id.cl_word, long = true)
        ui.click(R.id.cl_action_move)
        ui.click(R.id.cl_action_move_to_folder)
        ui.awaitSnackbar(R.string.same_folders)

        ui.press("cat", R.id.cl_word, long = true)
        ui.click(R.id.cl_action_move)
        // The target folder is picked by opening Animals while the move is pending, then
        // confirming inside it.
        ui.press("Animals", R.id.cl_folder)
        idleUntil { ui.text(R.id.tv_current_folder_path) == " Animals /" }
        ui.click(R.id.cl_action_move_to_folder)
        idleUntil { ui.list.rows() == listOf("cat") }
        // The database confirms the move, not only the list.
        assertEquals(listOf("cat"), db.findDictionaryEntriesInFolder(animals).blockingGet().map { it.word })

        // Back returns to the root, where cat is gone and dog remains.
        ui.onBackPressed()
        idleUntil { ui.list.rows() == listOf("Animals", "dog") }
        ui.press("dog", R.id.cl_word, long = true)
        // With dog checked, Remove deletes it instead of entering selection as it did with nothing
        // checked.
        ui.click(R.id.cv_dictionary_action_remove)
        idleUntil { ui.list.rows() == listOf("Animals") }
        // The root level of the database now holds only the folder, read through folderName.
        assertEquals(listOf("Animals"), db.findDictionaryEntriesInFolder(0L).blockingGet().map { it.folderName })
    }

    @Test
    fun learnModesAndEye() {
        word("gato", "es")
        val ui = launchMain()
        ui.openDictionary("gato")
        // Only the first row is checked, since it holds the one saved word.
        val shown = { id: Int -> ui.list.getChildAt(0).findViewById<View>(id).visibility == View.VISIBLE }
        val mode = { ui.text(R.id.tv_action_learn_words) }

        // The first press switches from the starting mode to mode 3, which hides the word and
        // shows the translation. Further presses go to mode 2 and then mode 1.
        ui.click(R.id.tv_action_learn_words)
        assertEquals(app.getString(R.string.learn_words_mode_3), mode())
        idleUntil { !shown(R.id.tv_text_to_translate) && shown(R.id.tv_translated_text) }
        // The eye reveals the hidden word temporarily. The two polls expect it to show and then
        // hide again without another press.
        ui.press("gato", R.id.iv_eye_word)
        idleUntil { shown(R.id.tv_text_to_translate) }
        idleUntil { !shown(R.id.tv_text_to_translate) }

        ui.click(R.id.tv_action_learn_words)
        assertEquals(app.getString(R.string.learn_words_mode_2), mode())
        idleUntil { shown(R.id.tv_text_to_translate) && !shown(R.id.tv_translated_text) }
        ui.click(R.id.tv_action_learn_words)
        assertEquals(app.getString(R.string.learn_words_mode_1), mode())
        idleUntil { shown(R.id.tv_text_to_translate) && shown(R.id.tv_translated_text) }
    }

    @Test
    fun searchFiltersAndClearingRestores() {
        word("gato", "es")
        word("perro", "es")
        val ui = launchMain()
        ui.openDictionary("perro", "gato")
        val search = ui.findViewById<EditText>(R.id.et_search_dictionary_page)

        // A prefix of the word filters the list, and the next step shows that a prefix of a
        // translation does too.
        search.setText("gat")
        idleUntil { ui.list.rows() == listOf("gato") }
        search.setText("tr-perr")
        idleUntil { ui.list.rows() == listOf("perro") }
        // Clearing the field brings back the full list in its newest-first order.
        search.setText("")
        idleUntil { ui.list.rows() == listOf("perro", "gato") }
    }

    @Test
    fun languageDrawerFilters() {
        word("gato", "es")
        word("cat", "en")
        val ui = launchMain()
        ui.openDictionary("cat", "gato")

        ui.click(R.id.iv_burger_dictionary)
        val drawer = ui.findViewById<DrawerLayout>(R.id.drawer_layout)
        val languageDrawer = ui.findViewById<View>(R.id.language_drawer)
        idleUntil { drawer.isDrawerOpen(languageDrawer) }
        val languages = ui.findViewById<RecyclerView>(R.id.rv_dictionary_languages)
        val names = { (0 until languages.childCount).map { languages.getChildAt(it).findViewById<TextView>(R.id.tv_language).text.toString() } }
        // All languages comes first, then one entry per language of the saved words. English comes
        // before Spanish even though the Spanish word was saved first.
        idleUntil { names() == listOf("All languages", "English", "Spanish") }

        // Index 2 is Spanish. Choosing it filters the sheet, closes the drawer and stores es as
        // the current dictionary language.
        languages.getChildAt(2).findViewById<View>(R.id.tv_language).performClick()
        idleUntil { ui.list.rows() == listOf("gato") && !drawer.isDrawerOpen(languageDrawer) }
        assertEquals("Spanish", ui.text(R.id.tv_current_dictionary_language))
        assertEquals("es", UserPreferences(app).currentDictionaryLanguage)
    }

    @Test
    fun nativeLanguageLabelPicksTheLanguageOfNewWords() {
        val ui = launchMain()
        ui.openDictionary()
        assertEquals("Russian", ui.text(R.id.tv_current_native_language))
        // Tapping the native label shows a language list that the sheet's search field filters,
        // and "Span" leaves one match.
        ui.click(R.id.tv_current_native_language)
        val languages = ui.findViewById<RecyclerView>(R.id.rv_languages)
        ui.findViewById<EditText>(R.id.et_search_dictionary_page).setText("Span")
        idleUntil { languages.isShown && languages.childCount == 1 }
        languages.getChildAt(0).findViewById<View>(R.id.tv_language).performClick()
        idleUntil { !languages.isShown && ui.text(R.id.tv_current_native_language) == "Spanish" }

        ui.click(R.id.cv_dictionary_action_add_word)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_word_to_translate).setText("dog")
        // After the switch, new words translate into es, so dog comes back as "[es] dog".
        idleUntil { dialog.findViewById<EditText>(R.id.et_translation).text.toString() == "[es] dog" }
    }

    @Test
    fun volumeSpeaksInSourceLanguage() {
        // Robolectric's TextToSpeech only accepts a locale that was added as available, so es is
        // registered before anything is spoken.
        ShadowTextToSpeech.addLanguageAvailability(Locale("es"))
        word("gato", "es")
        val ui = launchMain()
        ui.openDictionary("gato")

        ui.list.getChildAt(0).findViewById<View>(R.id.iv_volume).performClick()
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        assertEquals("gato", tts.lastSpokenText)
        // The voice uses the word's source language es, not the native ru.
        assertEquals("es", tts.currentLanguage.language)
    }

    @Test
    fun tutorialRunsOnce() {
        word("gato", "es")
        // Both earlier tutorials are marked complete so that only the dictionary tutorial can
        // appear on this screen.
        UserHelper.completeHelloTutorial(app)
        UserHelper.completeCopyBooks(app)
        val ui = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { showWindow(it) }
        val decor = ui.window.decorView as ViewGroup
        // Only direct children of the window decor are searched, since that is where the showcase
        // views are expected.
        val showcases = { (0 until decor.childCount).map { decor.getChildAt(it) }.filterIsInstance<FancyShowCaseView>() }
        // A down event and an up event 10 ms later, both at (5, 5), together form a tap on the
        // given view.
        val touch = { v: View ->
            val t = SystemClock.uptimeMillis()
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5f, 5f, 0))
        }

        ui.openDictionary("gato")
        idleUntil { showcases().size == 1 }
        val first = showcases().single()
        touch(first)
        // The next step is a new showcase object, so identity rather than count shows the tutorial
        // advanced. The flag stays set until the last step is dismissed.
        idleUntil { showcases().size == 1 && showcases().single() !== first }
        assertTrue(UserHelper.isNeedDictionaryTutorial(app))
        touch(showcases().single())
        idleUntil { showcases().isEmpty() }
        assertFalse(UserHelper.isNeedDictionaryTutorial(app))

        // Closing and reopening after completion must add no showcase. The 600 ms wait gives a
        // delayed one time to appear.
        ui.toggleDictionary(false)
        ui.toggleDictionary(true)
        idleFor(600)
        assertTrue(showcases().isEmpty())
    }

    @Test
    fun reopenedBeforeTheTutorialEndsStartsItOnce() {
        UserHelper.completeHelloTutorial(app)
        UserHelper.completeCopyBooks(app)
        val ui = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { showWindow(it) }
        val decor = ui.window.decorView as ViewGroup
        val showcases = { (0 until decor.childCount).count { decor.getChildAt(it) is FancyShowCaseView } }
        ui.openDictionary()
        idleUntil { showcases() == 1 }
        // The sheet is closed and reopened while the first step is still on screen. The decor then
        // holds exactly two showcase views.
        ui.toggleDictionary(false)
        ui.toggleDictionary(true)
        idleFor(600)
        assertEquals(2, showcases())
    }
}
