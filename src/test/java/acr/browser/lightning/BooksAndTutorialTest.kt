/*
 * Drives the app under Robolectric through the first-run tutorial, opening FB2 and EPUB books from
 * the Books list, importing a book through the document picker, and choosing the native language
 * in the settings sheet. Background work is awaited by polling. idleUntil advances the main looper
 * between checks, while waitFor only sleeps and is used while an FB2 page is on screen. Each test
 * copies its own assets with Utils.copyAsset and then checks the databases directly, so the
 * assertions cover both the UI and what was stored.
 */
package acr.browser.lightning

import acr.browser.lightning.browser.UserHelper
import acr.browser.lightning.database.books.BooksDatabase
import acr.browser.lightning.database.favourites.FavouritesDatabase
import acr.browser.lightning.database.history.HistoryDatabase
import acr.browser.lightning.database.translation_dictionary.DictionaryDatabase
import acr.browser.lightning.preference.UserPreferences
import acr.browser.lightning.settings.SheetSelection
import acr.browser.lightning.utils.TranslateUtils
import acr.browser.lightning.utils.Utils
import acr.browser.lightning.view.EpubBookView
import acr.browser.lightning.view.Fb2BookView
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.documentfile.provider.DocumentFile
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import me.toptas.fancyshowcase.FancyShowCaseView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import translate.TranslateStandIn
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BooksAndTutorialTest {

    private fun Activity.list(): RecyclerView = findViewById(R.id.rv_data)

    /**
     * Reads titles only from rows currently laid out as children, so it lists what is on screen
     * rather than the whole adapter.
     */
    private fun RecyclerView.titles(): List<String> = (0 until childCount).map {
        getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The first child of the content frame is whatever the activity shows: the start page, a
     * WebView or a book view.
     */
    private fun Activity.shown(): View? = findViewById<FrameLayout>(R.id.content_frame).getChildAt(0)

    /** The title of the showcase on the window, or null when none is shown. */
    private fun Activity.showcaseTitle(): String? {
        val decor = window.decorView as ViewGroup
        // Showcases are added to the window's decor view. The last one found is the one on top,
        // and its first child is read as the title TextView.
        val showcase = (0 until decor.childCount).map { decor.getChildAt(it) }.lastOrNull { it is FancyShowCaseView }
        return ((showcase as? ViewGroup)?.getChildAt(0) as? TextView)?.text?.toString()
    }

    /** Seeds [asset] as a book and opens it from the Books list of the start page. */
    private fun openFromBooks(asset: String): MainActivity {
        val file = Utils.copyAsset(app, asset)
        // The book is recorded once before launch, which is why assertBookVisitRecorded expects a
        // visit count of two after it is opened.
        BooksDatabase(app).visitBookEntry(DocumentFile.fromFile(file).uri.toString(), file.name, true).blockingAwait()
        val activity = launchMain()
        activity.findViewById<View>(R.id.tv_books).performClick()
        // Waiting for exactly one row with the asset's name ensures the seeded book is at position
        // 0 before the click.
        idleUntil { activity.list().titles() == listOf(asset) }
        activity.list().getChildAt(0).performClick()
        return activity
    }

    /**
     * Waits on the database thread alone: the main looper is not idled while an FB2 page is shown,
     * since its ScrollView's scrollbar fade never ends under Robolectric's legacy graphics (the
     * unshadowed native Interpolator), which makes idleFor spin for ever.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in 5 s" }
            Thread.sleep(20)
        }
    }

    /** The visit of [url] is in books (twice: seeded, then opened), favourites and history, as a book. */
    private fun assertBookVisitRecorded(url: String) {
        // History is polled because the visit is written in the background. The books and
        // favourites checks that follow do not wait.
        waitFor { HistoryDatabase(app).lastVisitedHistoryEntries(10, true, false).blockingGet().any { it.url == url } }
        // single fails if the url is missing or appears more than once, so this also checks that
        // the visit was not stored as a duplicate entry.
        assertEquals(2, BooksDatabase(app).topBookEntries(10, 1, true, false).blockingGet().single { it.url == url }.visitCount)
        assertTrue(FavouritesDatabase(app).topFavouriteEntries(10, 0, true, false).blockingGet().any { it.url == url })
    }

    @Test
    fun firstRunTutorialFillsStartersAndCompletesWhenHelloIsAdded() {
        // Every translation in this test goes to the address returned by TranslateStandIn.start().
        TranslateUtils.serviceUrl = TranslateStandIn.start()
        // The activity is launched without launchMain, so the tutorial flags are not yet completed
        // and the start tutorial is shown.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { showWindow(it) }
        assertTrue(activity.findViewById<View>(R.id.view_start_tutorial).isShown)
        activity.findViewById<View>(R.id.tv_accept).performClick()

        val list = activity.list()
        // Accepting the tutorial fills five starter sites, and the list must reach that count
        // before its titles are read.
        idleUntil { list.adapter!!.itemCount == 5 }
        assertTrue(list.titles().toString(), "lelibros.online" in list.titles())
        activity.findViewById<View>(R.id.tv_books).performClick()
        // The Books tab holds the three starter FB2 books. They are compared sorted because the
        // database order is not part of the check.
        idleUntil { list.adapter!!.itemCount == 3 }
        assertEquals(listOf("Dos amigos.fb2", "Los regalos de los gnomos.fb2", "William Wilson.fb2"),
            BooksDatabase(app).topBookEntries(10, 1, true, false).blockingGet().map { it.title }.sorted())
        val dictionary = DictionaryDatabase(app)
        // The starter folder "Lesson 1" must hold 21 words, each translated with the "[en] "
        // prefix this test's service returns. Fifteen seconds are allowed because each word is
        // translated in the background.
        idleUntil(15_000) {
            val entries = dictionary.lastHundredDictionaryEntries().blockingGet()
            val lesson = entries.singleOrNull { it.isFolder && it.folderName == "Lesson 1" }
            lesson != null && entries.count { it.parentId == lesson.id && it.translation.startsWith("[en] ") } == 21
        }
        assertFalse(activity.findViewById<View>(R.id.view_start_tutorial).isShown)
        // Once the starters are ready, the tutorial view is hidden and the first showcase step,
        // naming "Hello", is on the window.
        assertEquals(app.getString(R.string.tutorial_start_page_1, "Hello"), activity.showcaseTitle())

        // A long click on the Hello word opens the translate sheet, and its translation arrives as
        // "[en] Hello".
        activity.findViewById<View>(R.id.tv_hello).performLongClick()
        val translateSheet = BottomSheetBehavior.from(activity.findViewById<View>(R.id.cv_bottom_sheet_translate))
        idleUntil { activity.text(R.id.tv_translate_translation) == "[en] Hello" }
        assertEquals("Hello", activity.text(R.id.tv_translate_word))
        idleUntil { activity.showcaseTitle() == app.getString(R.string.tutorial_start_page_2) }

        // Adding saves the word with its translation, collapses the sheet and completes the hello
        // tutorial, so a new activity starts without the tutorial.
        activity.findViewById<View>(R.id.tv_translate_add_to_dictionary).performClick()
        idleUntil { dictionary.lastHundredDictionaryEntries().blockingGet().any { it.word == "Hello" && it.translation == "[en] Hello" } }
        idleUntil { translateSheet.state == BottomSheetBehavior.STATE_COLLAPSED }
        assertFalse(UserHelper.isNeedHelloTutorial(app))
        val next = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertFalse(next.findViewById<View>(R.id.view_start_tutorial).isShown)
    }

    /** On a 360 × 1000 dp phone, where each starter section is still longer than the screen. */
    @Test
    @Config(qualifiers = "w360dp-h1000dp")
    fun fb2BookOpensFromBooksTurnsPagesAndIsRecorded() {
        val activity = openFromBooks("Dos amigos.fb2")
        val book = activity.shown() as Fb2BookView
        // The scrollbar is disabled before any idling, so the fade described at waitFor does not
        // keep the looper busy. The idleFor(1100) that follows lets the section load.
        val scroll = book.findViewById<ScrollView>(R.id.sv_book_content).apply { isVerticalScrollBarEnabled = false }
        idleFor(1100)
        assertEquals("Dos amigos", book.findViewById<TextView>(R.id.tv_book_title).text.toString())
        val content = book.findViewById<TextView>(R.id.tv_book_content)
        assertTrue(content.text.toString(), "salen a pasear" in content.text)
        // The screen size set for this test makes the content taller than the scroll view, so the
        // next arrow only appears after scrolling.
        assertTrue(content.height > scroll.height)

        // At the end of section one the next arrow shows; at the top of section two, the previous one.
        scroll.scrollTo(0, content.height)
        idleFor(100)
        // apply checks that the next arrow is visible before it is clicked.
        book.findViewById<View>(R.id.iv_next).apply { assertTrue(isShown) }.performClick()
        idleFor(500)
        assertTrue(content.text.toString(), "vuelven a casa" in content.text)
        assertTrue(book.findViewById<View>(R.id.iv_previous).isShown)
        // Scrolling to 120 px inside section two sets the position that reopening must restore.
        scroll.scrollTo(0, 120)
        idleFor(100)
        // The recorded url is the file Uri of the copy in the files dir, the same string that
        // openFromBooks seeded.
        assertBookVisitRecorded(DocumentFile.fromFile(File(app.filesDir, "Dos amigos.fb2")).uri.toString())

        // Reopened from Books, the book comes back at its page and scroll.
        activity.onBackPressed()
        idleUntil { activity.list().titles() == listOf("Dos amigos.fb2") }
        activity.list().getChildAt(0).performClick()
        val reopened = activity.shown() as Fb2BookView
        // The reopened view is a new Fb2BookView, so its scrollbar must be disabled again before
        // idling.
        reopened.findViewById<View>(R.id.sv_book_content).isVerticalScrollBarEnabled = false
        idleFor(1100)
        assertTrue("vuelven a casa" in reopened.findViewById<TextView>(R.id.tv_book_content).text)
        // A scrollY of 120, together with section-two text, shows that both the section and the
        // scroll position were restored.
        assertEquals(120, reopened.findViewById<View>(R.id.sv_book_content).scrollY)
    }

    @Test
    fun epubBookOpensFromBooksTurnsPagesAndIsRecorded() {
        val asset = "In our time by Ernest Hemingway.epub"
        val activity = openFromBooks(asset)
        val book = activity.shown() as EpubBookView
        assertEquals("In our time", book.findViewById<TextView>(R.id.tv_book_title).text.toString())
        val web = book.findViewById<WebView>(R.id.webview_book_content)
        // The EPUB chapter is rendered into a WebView through loadDataWithBaseURL, so the chapter
        // text is checked in the data that the WebView's shadow last received. The next arrow is
        // checked without any idling.
        assertTrue("Chapter 1" in shadowOf(web).lastLoadDataWithBaseURL.data)
        book.findViewById<View>(R.id.iv_next).performClick()
        assertTrue("Chapter 2" in shadowOf(web).lastLoadDataWithBaseURL.data)
        assertBookVisitRecorded(DocumentFile.fromFile(File(app.filesDir, asset)).uri.toString())
    }

    @Test
    fun importedBookIsAddedToBooksAndOpened() {
        val activity = launchMain()
        activity.findViewById<View>(R.id.view_import).performClick()
        // Import starts the document picker with ACTION_OPEN_DOCUMENT, and the test answers that
        // request itself.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)

        val uri = DocumentFile.fromFile(Utils.copyAsset(app, "William Wilson.fb2")).uri
        // The result carries the file Uri of a copied asset. The activity opens the book at once,
        // and Books ends with that Uri as its only entry.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        val book = activity.shown() as Fb2BookView
        assertEquals("William Wilson", book.findViewById<TextView>(R.id.tv_book_title).text.toString())
        waitFor { BooksDatabase(app).topBookEntries(10, 1, true, false).blockingGet().map { it.url } == listOf(uri.toString()) }
    }

    @Test
    fun settingsSheetPicksNativeLanguageOpensPrivacyAndCollapses() {
        val activity = launchMain()
        val sheet = BottomSheetBehavior.from(activity.findViewById<View>(R.id.bottom_sheet_settings))
        activity.findViewById<View>(R.id.tv_settings_button).performClick()
        // The sheet's state is polled because BottomSheetBehavior settles it as the looper runs.
        idleUntil { sheet.state == BottomSheetBehavior.STATE_EXPANDED }

        activity.findViewById<View>(R.id.cv_settings_native_language).performClick()
        // The native-language picker is a SheetSelection. Typing "German" runs its filter, and the
        // matching row is then found among the laid-out children.
        val dialog = ShadowDialog.getLatestDialog() as SheetSelection
        dialog.findViewById<EditText>(R.id.sheet_selection_search)!!.setText("German")
        val languages = dialog.findViewById<RecyclerView>(R.id.sheet_selection_list)!!
        idleUntil { languages.childCount > 0 }
        (0 until languages.childCount).map { languages.getChildAt(it) }.single {
            it.findViewById<TextView>(R.id.sheet_selection_item_value).text.toString() == "German"
        }.performClick()
        // The pick stores the language code "de" in UserPreferences, and the label shows the
        // display name.
        assertEquals("de", UserPreferences(app).nativeLanguage)
        assertEquals("Native language: German", activity.text(R.id.tv_settings_native_language_name))

        activity.findViewById<View>(R.id.iv_back_button).performClick()
        idleUntil { sheet.state == BottomSheetBehavior.STATE_COLLAPSED }

        activity.findViewById<View>(R.id.tv_settings_button).performClick()
        idleUntil { sheet.state == BottomSheetBehavior.STATE_EXPANDED }
        // Tapping the privacy policy loads MainActivity.PRIVACY_POLICY_URL in a WebView placed in
        // the content frame, and the sheet collapses again.
        activity.findViewById<View>(R.id.tv_settings_privacy_policy).performClick()
        assertEquals(MainActivity.PRIVACY_POLICY_URL, shadowOf(activity.shown() as WebView).lastLoadedUrl)
        idleUntil { sheet.state == BottomSheetBehavior.STATE_COLLAPSED }
    }
}
