package acr.browser.lightning.dictionary

import acr.browser.lightning.R
import acr.browser.lightning.app
import acr.browser.lightning.browser.UserHelper
import acr.browser.lightning.database.translation_dictionary.DictionaryDatabase
import acr.browser.lightning.idleFor
import acr.browser.lightning.idleUntil
import acr.browser.lightning.preference.UserPreferences
import acr.browser.lightning.translation.BottomSheetTranslateViewImpl
import acr.browser.lightning.utils.TranslateUtils
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import translate.TranslateStandIn

/** Both sheets inflated from their layouts in a plain activity with the drawers they need. */
@RunWith(RobolectricTestRunner::class)
class DictionarySheetsTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val db = DictionaryDatabase(app)
    private val languages = LanguageModel(UserPreferences(app), app)
    private val drawer = DrawerLayout(activity)
    private val coordinator = CoordinatorLayout(activity)
    private val leftDrawer = FrameLayout(activity)
    private val languageDrawer = FrameLayout(activity)
    private val defaultUrl = TranslateUtils.serviceUrl
    private val rvLanguages = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }

    private fun sheet(layout: Int) = activity.layoutInflater.inflate(layout, coordinator, false).also { coordinator.addView(it) }
    private val dictionarySheet = sheet(R.layout.bottom_sheet_dictionary)
    private val translateSheet = sheet(R.layout.bottom_sheet_translate)

    init {
        UserHelper.completeDictionaryTutorial(app)
        languageDrawer.addView(rvLanguages)
        drawer.addView(coordinator, DrawerLayout.LayoutParams(-1, -1))
        drawer.addView(leftDrawer, DrawerLayout.LayoutParams(300, -1, Gravity.START))
        drawer.addView(languageDrawer, DrawerLayout.LayoutParams(0, -1, Gravity.END))
        activity.setContentView(drawer)
    }

    @After
    fun restoreServiceUrl() {
        TranslateUtils.serviceUrl = defaultUrl
    }

    private fun RecyclerView.rows() = (0 until childCount).map { getChildAt(it) }.map {
        if (it.findViewById<View>(R.id.cl_folder).visibility == View.VISIBLE) it.findViewById<TextView>(R.id.tv_folder_name).text
        else it.findViewById<TextView>(R.id.tv_text_to_translate).text
    }.map { it.toString() }

    @Test
    fun dictionarySheetListsFoldersFirstAndOpensThem() {
        db.addDictionaryEntry("cat", "кот", "en", "ru", 0L).blockingAwait()
        val lesson = db.addFolder("", "Lesson", 0L).blockingGet()
        db.addDictionaryEntry("dog", "пёс", "en", "ru", lesson).blockingAwait()
        val view = BottomSheetDictionaryViewImpl(
            activity, dictionarySheet, drawer, drawer, languageDrawer, leftDrawer, rvLanguages,
            Handler(Looper.getMainLooper()), db, languages, AndroidSchedulers.mainThread(), Schedulers.single(),
            object : BottomSheetDictionaryView.Callback {
                override fun onEnableBrowserFeatures() {}
                override fun onDisableBrowserFeatures() {}
            })
        val list = dictionarySheet.findViewById<RecyclerView>(R.id.rv_dictionary_bottom_sheet)
        // As in the app, the sheet is laid out before the button is pressed: it then slides open
        // (settling) rather than jumping open, which the toggle 200 ms later would undo.
        idleFor(100)
        view.onDictionaryButtonClick()
        idleUntil { view.isVisible() && list.childCount == 2 }
        assertEquals(listOf("Lesson", "cat"), list.rows())

        list.getChildAt(0).findViewById<View>(R.id.cl_folder).performClick()
        idleUntil { list.rows() == listOf("dog") }
        assertEquals(" Lesson /", dictionarySheet.findViewById<TextView>(R.id.tv_current_folder_path).text.toString())
        assertTrue(view.onBackPressed())
        idleUntil { list.rows() == listOf("Lesson", "cat") }
    }

    @Test
    fun translateSheetShowsTheTranslationAndSavesItAtTheTop() {
        TranslateUtils.serviceUrl = TranslateStandIn.start()
        languages.setNativeLanguage(Locale("ru"))
        var clicks = 0
        val sheet = BottomSheetTranslateViewImpl(activity, translateSheet, languages, db,
            AndroidSchedulers.mainThread(), Schedulers.single(), object : BottomSheetTranslateViewImpl.Callback {
                override fun onAddToDictionaryClick() { clicks++ }
            })
        sheet.showTranslateBottomMenu("cat")
        idleUntil { sheet.isShown && translateSheet.findViewById<TextView>(R.id.tv_translate_translation).text.toString() == "[ru] cat" }
        translateSheet.findViewById<View>(R.id.tv_translate_add_to_dictionary).performClick()
        assertEquals(1, clicks)

        sheet.addToDictionary()
        idleUntil { !sheet.isShown }
        val e = db.findDictionaryEntriesInFolder(0L).blockingGet().single()
        assertEquals(listOf("cat", "[ru] cat", "en", "ru"), listOf(e.word, e.translation, e.languageFrom, e.languageTo))
    }
}
