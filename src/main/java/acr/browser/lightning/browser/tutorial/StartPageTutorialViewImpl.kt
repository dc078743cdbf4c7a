/*
 * Runs the start page tutorial. It fills a spinner with one entry per distinct display language.
 * When the user accepts, it saves the chosen native language, seeds a dictionary folder with
 * translated starter words and imports sample books and favourite sites on databaseScheduler. Once
 * the import chain ends on mainScheduler, it hides the intro panel and spotlights the greeting
 * text. Opening a context menu or action mode on that text requests a translation of the greeting
 * and, after staged delays, spotlights the translation sheet; onAddToDictionaryClick then ends the
 * tutorial through the callback.
 */
package acr.browser.lightning.browser.tutorial

import acr.browser.lightning.R
import acr.browser.lightning.browser.UserHelper
import acr.browser.lightning.database.books.BooksRepository
import acr.browser.lightning.database.favourites.FavouritesRepository
import acr.browser.lightning.database.translation_dictionary.DictionaryRepository
import acr.browser.lightning.dictionary.LanguageModel
import acr.browser.lightning.utils.TranslateUtils
import acr.browser.lightning.utils.Utils

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.util.Log
import android.view.ActionMode
import android.view.ContextMenu
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import androidx.documentfile.provider.DocumentFile

import com.blongho.country_data.World
import com.yandex.metrica.YandexMetrica

import io.reactivex.Completable
import io.reactivex.Scheduler

import java.net.URL
import java.util.Locale

import me.toptas.fancyshowcase.FancyShowCaseView
import me.toptas.fancyshowcase.FocusShape
import me.toptas.fancyshowcase.listener.DismissListener

/**
 * The passed view must already hold the tutorial panel, spinner, accept button, progress bar and
 * greeting, because they are looked up when the object is built.
 */
class StartPageTutorialViewImpl(
    private val activity: Activity,
    private val view: View,
    private val languageModel: LanguageModel,
    private val dictionaryModel: DictionaryRepository,
    private val favouriteModel: FavouritesRepository,
    private val booksModel: BooksRepository,
    val mainScheduler: Scheduler,
    val databaseScheduler: Scheduler,
    private val callback: StartPageTutorialView.Callback
) : StartPageTutorialView {

    override val context: Context
        get() = activity.applicationContext

    /**
     * Becomes true in start and goes back to false only in onAddToDictionaryClick.
     */
    override var isVisible = false
        private set

    /**
     * Both spotlights are kept so later steps can hide them.
     */
    private var helloShowcase: FancyShowCaseView? = null
    private var translateShowcase: FancyShowCaseView? = null

    private val helloView = view.findViewById<View>(R.id.view_start_tutorial)
    private val spinner = view.findViewById<Spinner>(R.id.spinner_language)
    private val tvAccept = view.findViewById<TextView>(R.id.tv_accept)
    private val pbAccept = view.findViewById<ProgressBar>(R.id.pb_accept)
    private val tvHello = view.findViewById<TextView>(R.id.tv_hello)

    /**
     * Each delayed step gets its own Handler, which is collected here; nothing in this class
     * removes them.
     */
    private val mHandlers: MutableList<Handler> = mutableListOf()

    /**
     * Replaced by a fresh instance every time addDefaultWords runs, so later translations use that
     * instance.
     */
    private var translateUtils = TranslateUtils()

    override fun start() {
        isVisible = true
        YandexMetrica.reportEvent("tutor_show")
        helloView.visibility = View.VISIBLE

        // A click listener makes the panel clickable, so taps on it are consumed instead of
        // reaching the views behind it.
        helloView.setOnClickListener {  }
        tvHello.visibility = View.VISIBLE

        val languageAdapter = CountryAdapter(activity)

        // World is initialised before getFlagOf is called below.
        World.init(activity)
        val locales = Locale.getAvailableLocales().toList()

        val uniqueLocales = mutableSetOf<String>()
        val uniqueLocalesList = mutableListOf<Locale>()

        // Locales are de-duplicated by display language, and the first locale returned for each
        // name is kept, so several regional variants collapse into one entry.
        for (locale in locales) {
            val isUnique = uniqueLocales.add(locale.displayLanguage)
            if (isUnique) {
                uniqueLocalesList.add(locale)
            }
        }

        // The entries are sorted alphabetically by their display names.
        val languagesList: List<LanguageData> = uniqueLocalesList.sortedBy { locale -> locale.displayLanguage }.map { locale ->
            LanguageData(
                locale = locale,
                languageName = locale.displayLanguage,
                flagResource = World.getFlagOf(locale.language)
            )}

        val defaultLanguage = Locale.getDefault().displayLanguage
        // The match is by display name, so a default locale with a region still finds its language
        // entry; with no match (-1) the first entry is selected.
        val defaultIndex = languagesList.indexOfFirst { model -> defaultLanguage == model.languageName }

        languageAdapter.addAll(languagesList)
        spinner.adapter = languageAdapter
        spinner.setSelection(if (defaultIndex != -1) defaultIndex else 0)

        // A context menu on the greeting, such as one opened by a long press, runs the same step
        // as a started action mode, with no mode to finish.
        tvHello.setOnCreateContextMenuListener { menu: ContextMenu?, v: View?, menuInfo: ContextMenu.ContextMenuInfo? ->
            onActionModeStarted(null)
        }

        tvAccept.setOnClickListener {
            // The cast holds because start always sets a selection, given that the locale list is
            // not empty.
            languageModel.setNativeLanguage((spinner.selectedItem as LanguageData).locale)
            pbAccept.visibility = View.VISIBLE
            YandexMetrica.reportEvent("tutor_process_book")
            // Word seeding runs on its own; only the book and site import decides when the next
            // tutorial step appears.
            addDefaultWords()
            addDefaultBooksAndSites {
                callback.onUpdateFavouriteList()
                pbAccept.visibility = View.INVISIBLE
                helloView.visibility = View.INVISIBLE

                YandexMetrica.reportEvent("tutor_translate")
                helloShowcase = FancyShowCaseView.Builder(activity)
                    .focusOn(tvHello)
                    .dismissListener(object : DismissListener {
                        override fun onDismiss(id: String) {
                        }
                        override fun onSkipped(id: String) {
                        }
                    })
                    .enableTouchOnFocusedView(true)
                    .closeOnTouch(false)
                    .clickableOn(tvHello)
                    .title(activity.resources.getString(
                        R.string.tutorial_start_page_1,
                        activity.resources.getString(R.string.tutorial_start_page_hello))
                    )
                    .titleSize(18, 2)
                    .focusShape(FocusShape.ROUNDED_RECTANGLE)
                    .fitSystemWindows(true)
                    .roundRectRadius(16)
                    .disableFocusAnimation()
                    .build()
                helloShowcase?.show()
            }
        }
    }

    /**
     * Utils.copyAsset runs at once on the caller's thread while the chain is being built; only the
     * repository call is subscribed on databaseScheduler. The file is wrapped as a DocumentFile so
     * that its uri string and name can be stored.
     */
    private fun addBookToBooks(fileName: String): Completable {
        val file = Utils.copyAsset(activity, fileName)
        Log.d(TAG, "file=${file.absoluteFile}")
        val doc = DocumentFile.fromFile(file)
        Log.d(TAG, "doc=${doc.name}")
        return booksModel.visitBookEntry(doc.uri.toString(), doc.name, true).subscribeOn(databaseScheduler)
    }

    /**
     * A malformed string throws from the URL constructor here, while the chain is being built.
     * repeat(3) subscribes to the visit three times in a row and completes after the third run.
     */
    private fun addSiteToFavourite(site: String): Completable {
        val url = URL(site)
        return favouriteModel.visitFavouriteEntry(site, url.host).repeat(3)
    }

    private fun addDefaultWords() {
        translateUtils = TranslateUtils()
        val words: List<String>
        // English speakers get Spanish starter words, everyone else English ones
        if (languageModel.nativeLanguage.equals("en")) {
            words = arrayListOf("gente", "persona", "hombre", "marido", "mujer",
            "niño", "muchacho", "amigo", "invitado", "familia", "padres", "padre",
            "madre", "hijo", "abuelo", "suegro", "tío", "hermano", "primo", "trabajo", "maestro" )
        } else {
            words = arrayListOf("hi", "sorry", "please", "bye", "people", "man", "woman",
            "child", "boy", "girl", "guy", "friend", "acquaintance", "neighbor", "guest",
            "chief", "boss", "competitor", "client", "colleague", "Everything is fine")
        }
        // The folder is created for the current dictionary language, and the id it returns tags
        // every translated word.
        dictionaryModel.addFolder(languageModel.currentDictionaryLanguage, "Lesson 1", 0L)
            .subscribeOn(databaseScheduler)
            .observeOn(mainScheduler)
            .subscribe({ id ->
                var delay = 0L
                // The delay grows by 150 ms per word, so translations start at 150, 300, … ms; for
                // 21 words the last starts at 3150 ms.
                words.forEach { word ->
                    delay += 150L
                    postDelayed({translateAndSave(word, id)}, delay)
                }
            }, {
                it.printStackTrace()
            })
    }

    private fun addDefaultBooksAndSites(listener: () -> Unit) {
        if (languageModel.nativeLanguage.equals("en")) {
            // andThen runs the steps strictly in order: the three books first, then each site. If
            // one step fails, the steps after it never run.
            var completable = addBookToBooks("Los regalos de los gnomos.fb2")
                .andThen(addBookToBooks("William Wilson.fb2"))
                .andThen(addBookToBooks("Dos amigos.fb2"))
            val sites = arrayListOf(
                "https://lelibros.online/", "https://holaebook.com/",
                "https://es.wikipedia.org/wiki/Wikipedia:Portada",
                "https://civio.es/area/lo-publico/",
                "https://elmundo.es/espana.html"
            )
            sites.forEach { site ->
                completable = completable.andThen(addSiteToFavourite(site))
            }
            completable.subscribeOn(databaseScheduler)
                .observeOn(mainScheduler)
                .doOnError {
                    it.printStackTrace()
                    UserHelper.completeCopyBooks(activity)
                    listener()
                }
                .doOnComplete {
                    UserHelper.completeCopyBooks(activity)
                    listener()
                }
                .subscribe({}, {})
        } else {
            // Same flow as the other branch, with a different set of books and sites.
            var completable = addBookToBooks("In our time by Ernest Hemingway.epub")
                .andThen(addBookToBooks("The Burning Wheel by Aldous Huxley.epub"))
                .andThen(addBookToBooks("The Great Gatsby by F. Scott Fitzgerald.epub"))
            val sites = arrayListOf(
            "https://allnovel.net/search.php?keyword=harry+potter",
            "https://gq.com/about/entertainment-profiles-and-interviews",
            "https://esquire.com/what-ive-learned-legends/",
            "http://gutenberg.org/",
            "https://theguardian.com/international")
            sites.forEach { site ->
                completable = completable.andThen(addSiteToFavourite(site))
            }
            completable.subscribeOn(databaseScheduler)
                .observeOn(mainScheduler)
                .doOnError {
                    it.printStackTrace()
                    UserHelper.completeCopyBooks(activity)
                    listener()
                }
                .doOnComplete {
                    UserHelper.completeCopyBooks(activity)
                    listener()
                }
                .subscribe({}, {})
        }
    }

    /**
     * Because the listener on the shared translateUtils is replaced on every call, the listener
     * that handles a result is the one from the most recent call.
     */
    private fun translateAndSave(wordToTranslate: String, id: Long) {
        val fromLanguage = languageModel.nativeLanguage
        translateUtils.setOnTranslationCompleteListener(object :
            TranslateUtils.OnTranslationCompleteListener {
            override fun onCompleted(
                word: String,
                translation: String?,
                language: String
            ) {
                // A word with no translation is dropped without saving anything.
                if (translation == null) return
                // The entry is stored with the target language reported by the translator, the
                // native language as its source, and the folder id.
                dictionaryModel
                    .addDictionaryEntry(word, translation, language, fromLanguage, id)
                    .subscribeOn(databaseScheduler)
                    .observeOn(mainScheduler)
                    .subscribe({
                        Log.d(TAG, "translated: $word => $translation")
                    }, { it.printStackTrace() })
            }
            override fun onError(e: Exception) {
                e.printStackTrace()
            }
            override fun onStartTranslation() {
            }
        })
        translateUtils.translate(wordToTranslate, fromLanguage)
    }

    /**
     * Any spotlight on the activity is hidden first. The callback then gets add-to-dictionary
     * before tutorial-complete, in that order.
     */
    override fun onAddToDictionaryClick() {
        YandexMetrica.reportEvent("tutor_addword")
        isVisible = false
        FancyShowCaseView.hideCurrent(activity)
        translateShowcase?.hide()
        callback.onClickAddToDictionary()
        callback.onCompleteTutorial()
    }

    /**
     * Timeline: at 200 ms the greeting is sent for translation; at 900 ms the greeting stops being
     * selectable and the sheet spotlight appears; at 1200 ms the greeting is hidden.
     */
    override fun onActionModeStarted(mode: ActionMode?) {
        mode?.finish()
        helloShowcase?.hide()
        postDelayed({
            callback.onTranslateWord(activity.getString(R.string.tutorial_start_page_hello))
            postDelayed({
                tvHello.setTextIsSelectable(false)
                postDelayed({tvHello.visibility = View.GONE },300)
                // The translate sheet is looked up only at this point, not when the object is
                // built.
                val borderLayout: View = view.findViewById(R.id.cv_bottom_sheet_translate)
                translateShowcase = FancyShowCaseView.Builder(activity)
                    .focusOn(borderLayout)
                    .enableTouchOnFocusedView(true)
                    .closeOnTouch(false)
                    .titleGravity(Gravity.CENTER_VERTICAL)
                    .clickableOn(borderLayout)
                    .title(activity.resources.getString(R.string.tutorial_start_page_2))
                    .titleSize(18, 2)
                    .focusShape(FocusShape.ROUNDED_RECTANGLE)
                    .fitSystemWindows(true)
                    .roundRectRadius(16)
                    .disableFocusAnimation()
                    .build()
                translateShowcase?.show()
            }, 700)
        }, 200)
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must be called on a
     * thread that has one; here every call comes from main-thread callbacks.
     */
    private fun postDelayed(function: () -> Unit, delay: Long) {
        val handler = Handler()
        handler.postDelayed({ function() }, delay)
        mHandlers.add(handler)
    }

    /**
     * Layout resource 0 is passed because both view methods inflate item_spinner_country
     * themselves.
     */
    class CountryAdapter(context: Context) :
        ArrayAdapter<LanguageData>(context,0) {

        val layoutInflater: LayoutInflater = LayoutInflater.from(context)

        /**
         * A recycled row is reused when one is given; only the language name is set on it.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var listItem = convertView
            if (null == listItem) {
                listItem = layoutInflater
                    .inflate(R.layout.item_spinner_country, parent, false)
            }
            getItem(position)?.let { country ->
                setItemForCountry(listItem!!, country)
            }
            return listItem!!
        }

        /**
         * Drop-down rows are always inflated fresh, with the country image hidden, so the list
         * shows names only.
         */
        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            val listItem = layoutInflater
                .inflate(R.layout.item_spinner_country, parent, false)
            listItem.findViewById<View>(R.id.ivCountry).visibility = View.GONE
            getItem(position)?.let { country ->
                setItemForCountry(listItem, country)
            }
            return listItem
        }

        private fun setItemForCountry(listItem: View, country: LanguageData) {
            val tvCountry = listItem.findViewById<TextView>(R.id.tvCountry)
            tvCountry.text = country.languageName
        }
    }

    /**
     * One spinner entry: the locale saved as the native language, its display name, and the flag
     * resource from World.
     */
    data class LanguageData(
        var locale: Locale,
        var languageName: String = "",
        var flagResource: Int
    )

    companion object {
        /**
         * Tag used for the debug logs about copied books and saved translations.
         */
        private const val TAG = "StartPageTutorial"
    }
}
