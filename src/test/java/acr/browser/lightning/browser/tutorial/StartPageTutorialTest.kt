/*
 * Inflates the tutorial layouts into a bare AppCompatActivity and starts StartPageTutorialViewImpl
 * with fresh dictionary, favourites and books databases. It then picks a native language in the
 * spinner and taps accept. After the favourites callback fires, it checks that the tutorial view
 * was hidden and that the English starter books, sites and translated dictionary words were
 * stored.
 */
package acr.browser.lightning.browser.tutorial

import acr.browser.lightning.R
import acr.browser.lightning.app
import acr.browser.lightning.database.books.BooksDatabase
import acr.browser.lightning.database.favourites.FavouritesDatabase
import acr.browser.lightning.database.translation_dictionary.DictionaryDatabase
import acr.browser.lightning.dictionary.LanguageModel
import acr.browser.lightning.idleUntil
import acr.browser.lightning.preference.UserPreferences
import acr.browser.lightning.utils.TranslateUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import translate.TranslateStandIn

/**
 * The accept step of the first-run tutorial for a native language other than English (English is
 * covered through MainActivity): its English starter books, sites and words.
 */
@RunWith(RobolectricTestRunner::class)
class StartPageTutorialTest {

    /**
     * German speakers expect one of the English starter books, one of the starter site hosts, and
     * a word whose stored translation is the service's reply "[de] friend".
     */
    @Test
    fun othersGetEnglishStarters() =
        accept("German", "The Great Gatsby by F. Scott Fitzgerald.epub", "theguardian.com", "friend", "[de] friend")

    private fun accept(language: String, book: String, host: String, word: String, translation: String) {
        // Set before the tutorial starts, so any translation it requests goes to the URL that
        // TranslateStandIn.start() returns.
        TranslateUtils.serviceUrl = TranslateStandIn.start()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        val root = FrameLayout(activity)
        // Both layouts go into the same root, so the tutorial can find the hello and start views
        // by id under it.
        LayoutInflater.from(activity).inflate(R.layout.view_tutorial_hello, root)
        LayoutInflater.from(activity).inflate(R.layout.view_start_tutorial, root)
        activity.setContentView(root)
        val dictionary = DictionaryDatabase(app)
        val favourites = FavouritesDatabase(app)
        val books = BooksDatabase(app)
        // Flips when the tutorial reports a favourites update. idleUntil waits on it as the signal
        // that accept has done its work before the database checks run.
        var updated = false
        val tutorial = StartPageTutorialViewImpl(activity, root, LanguageModel(UserPreferences(app), app),
            dictionary, favourites, books, AndroidSchedulers.mainThread(), Schedulers.single(),
            object : StartPageTutorialView.Callback {
                override fun onUpdateFavouriteList() { updated = true }
                override fun onCompleteTutorial() {}
                override fun onTranslateWord(word: String) {}
                override fun onClickAddToDictionary() {}
            })
        tutorial.start()
        assertTrue(tutorial.isVisible)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.view_start_tutorial).visibility)
        val spinner = root.findViewById<Spinner>(R.id.spinner_language)
        // Selects the spinner position whose LanguageData has the given name; first throws if no
        // item matches.
        spinner.setSelection((0 until spinner.count).first {
            (spinner.getItemAtPosition(it) as StartPageTutorialViewImpl.LanguageData).languageName == language
        })
        root.findViewById<View>(R.id.tv_accept).performClick()
        idleUntil { updated }

        assertEquals(View.INVISIBLE, root.findViewById<View>(R.id.view_start_tutorial).visibility)
        // A minimum visit count of 0 keeps every stored book, and exactly three starter books are
        // expected.
        val bookTitles = books.topBookEntries(10, 0, false, false).blockingGet().map { it.title }
        assertEquals(3, bookTitles.size)
        assertTrue(bookTitles.toString(), book in bookTitles)
        // These entries are read with a minimum visit count of 2, yet five starter sites must
        // still be listed.
        val sites = favourites.topFavouriteEntries(10, 2, false, true).blockingGet().map { it.host }
        assertEquals(5, sites.size)
        assertTrue(sites.toString(), host in sites)

        // The dictionary fills in asynchronously, possibly after the favourites callback, so this
        // waits until 21 word entries exist.
        idleUntil { dictionary.lastHundredDictionaryEntries().blockingGet().count { !it.isFolder } == 21 }
        val entries = dictionary.lastHundredDictionaryEntries().blockingGet()
        // Exactly one folder, "Lesson 1", must exist; single throws on zero or several.
        val folder = entries.single { it.isFolder }
        assertEquals("Lesson 1", folder.folderName)
        val entry = entries.single { it.word == word }
        assertEquals(translation, entry.translation)
        // parentId ties the translated word to that folder.
        assertEquals(folder.id, entry.parentId)
    }
}
