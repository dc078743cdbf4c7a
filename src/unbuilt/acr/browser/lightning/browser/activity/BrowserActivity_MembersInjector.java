/*
 * Fills the injectable fields of a BrowserActivity from twenty-nine javax.inject Providers held by
 * one injector instance. The constructor, or the static create factory, stores the providers
 * without calling them. Later, injectMembers calls get() on each provider once and passes each
 * result to a matching static setter, which assigns it straight to a field of the activity. User
 * preferences go through ThemableBrowserActivity_MembersInjector's own setter, while the other
 * twenty-eight values use setters declared here. The injector must exist before injectMembers
 * runs, and each call to injectMembers repeats all twenty-nine get() calls.
 */
package acr.browser.lightning.browser.activity;

import acr.browser.lightning.browser.SearchBoxModel;
import acr.browser.lightning.browser.TabsManager;
import acr.browser.lightning.browser.cleanup.ExitCleanup;
import acr.browser.lightning.database.bookmark.BookmarkRepository;
import acr.browser.lightning.database.books.BooksRepository;
import acr.browser.lightning.database.favourites.FavouritesRepository;
import acr.browser.lightning.database.history.HistoryRepository;
import acr.browser.lightning.database.translation_dictionary.DictionaryRepository;
import acr.browser.lightning.dialog.LightningDialogBuilder;
import acr.browser.lightning.dictionary.LanguageModel;
import acr.browser.lightning.favicon.FaviconModel;
import acr.browser.lightning.html.bookmark.BookmarkPageFactory;
import acr.browser.lightning.html.history.HistoryPageFactory;
import acr.browser.lightning.html.homepage.HomePageFactory;
import acr.browser.lightning.log.Logger;
import acr.browser.lightning.preference.UserPreferences;
import acr.browser.lightning.search.SearchEngineProvider;
import acr.browser.lightning.utils.ProxyUtils;
import acr.browser.lightning.view.DownloadPageInitializer;
import acr.browser.lightning.view.HistoryPageInitializer;
import acr.browser.lightning.view.HomePageInitializer;

import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;

import dagger.MembersInjector;

import io.reactivex.Scheduler;

import javax.inject.Provider;

/**
 * Implements the MembersInjector contract, so code holding a MembersInjector<BrowserActivity> can
 * fill an activity that already exists; the only state kept is the provider references, all final.
 */
public final class BrowserActivity_MembersInjector implements MembersInjector<BrowserActivity> {
  /**
   * Unlike every other provider here, this one's result is not passed to a setter in this class
   * but to ThemableBrowserActivity_MembersInjector.injectUserPreferences.
   */
  private final Provider<UserPreferences> userPreferencesProvider;

  /**
   * Supplies a BookmarkRepository that ends up in the activity's bookmarkManager field; provider
   * names follow the target field rather than the carried type, so match a provider to its field
   * by the setter that injectMembers calls.
   */
  private final Provider<BookmarkRepository> bookmarkManagerProvider;

  private final Provider<BooksRepository> booksModelProvider;

  private final Provider<HistoryRepository> historyModelProvider;

  private final Provider<FavouritesRepository> favouriteModelProvider;

  private final Provider<DictionaryRepository> dictionaryModelProvider;

  private final Provider<LanguageModel> languageModelProvider;

  private final Provider<SearchBoxModel> searchBoxModelProvider;

  /**
   * Its get() returns a SearchEngineProvider; this field lacks the Provider suffix the others
   * carry, and its name equals the activity field it fills.
   */
  private final Provider<SearchEngineProvider> searchEngineProvider;

  private final Provider<InputMethodManager> inputMethodManagerProvider;

  private final Provider<ClipboardManager> clipboardManagerProvider;

  private final Provider<NotificationManager> notificationManagerProvider;

  /**
   * The disk, database, network and main schedulers all share the Provider<Scheduler> type, so
   * only their position in the constructor and create argument lists tells them apart; swapping
   * two of those arguments still compiles and hands the activity the wrong scheduler.
   */
  private final Provider<Scheduler> diskSchedulerProvider;

  private final Provider<Scheduler> databaseSchedulerProvider;

  private final Provider<FaviconModel> faviconModelProvider;

  private final Provider<Scheduler> networkSchedulerProvider;

  private final Provider<Scheduler> mainSchedulerProvider;

  private final Provider<TabsManager> tabsManagerProvider;

  private final Provider<HomePageFactory> homePageFactoryProvider;

  private final Provider<BookmarkPageFactory> bookmarkPageFactoryProvider;

  private final Provider<HistoryPageFactory> historyPageFactoryProvider;

  private final Provider<HistoryPageInitializer> historyPageInitializerProvider;

  private final Provider<DownloadPageInitializer> downloadPageInitializerProvider;

  private final Provider<HomePageInitializer> homePageInitializerProvider;

  private final Provider<Handler> mainHandlerProvider;

  private final Provider<ProxyUtils> proxyUtilsProvider;

  private final Provider<Logger> loggerProvider;

  /**
   * Provides a LightningDialogBuilder that is stored in the activity's bookmarksDialogBuilder
   * field, again named after the target field rather than the type.
   */
  private final Provider<LightningDialogBuilder> bookmarksDialogBuilderProvider;

  private final Provider<ExitCleanup> exitCleanupProvider;

  /**
   * Stores each provider in the field of the same name without calling get() and without null
   * checks, so building the injector creates no dependency, and a null provider only shows up as a
   * NullPointerException once injectMembers reaches it.
   */
  public BrowserActivity_MembersInjector(
      Provider<UserPreferences> userPreferencesProvider,
      Provider<BookmarkRepository> bookmarkManagerProvider,
      Provider<BooksRepository> booksModelProvider,
      Provider<HistoryRepository> historyModelProvider,
      Provider<FavouritesRepository> favouriteModelProvider,
      Provider<DictionaryRepository> dictionaryModelProvider,
      Provider<LanguageModel> languageModelProvider,
      Provider<SearchBoxModel> searchBoxModelProvider,
      Provider<SearchEngineProvider> searchEngineProvider,
      Provider<InputMethodManager> inputMethodManagerProvider,
      Provider<ClipboardManager> clipboardManagerProvider,
      Provider<NotificationManager> notificationManagerProvider,
      Provider<Scheduler> diskSchedulerProvider,
      Provider<Scheduler> databaseSchedulerProvider,
      Provider<FaviconModel> faviconModelProvider,
      Provider<Scheduler> networkSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<TabsManager> tabsManagerProvider,
      Provider<HomePageFactory> homePageFactoryProvider,
      Provider<BookmarkPageFactory> bookmarkPageFactoryProvider,
      Provider<HistoryPageFactory> historyPageFactoryProvider,
      Provider<HistoryPageInitializer> historyPageInitializerProvider,
      Provider<DownloadPageInitializer> downloadPageInitializerProvider,
      Provider<HomePageInitializer> homePageInitializerProvider,
      Provider<Handler> mainHandlerProvider,
      Provider<ProxyUtils> proxyUtilsProvider,
      Provider<Logger> loggerProvider,
      Provider<LightningDialogBuilder> bookmarksDialogBuilderProvider,
      Provider<ExitCleanup> exitCleanupProvider) {
    this.userPreferencesProvider = userPreferencesProvider;
    this.bookmarkManagerProvider = bookmarkManagerProvider;
    this.booksModelProvider = booksModelProvider;
    this.historyModelProvider = historyModelProvider;
    this.favouriteModelProvider = favouriteModelProvider;
    this.dictionaryModelProvider = dictionaryModelProvider;
    this.languageModelProvider = languageModelProvider;
    this.searchBoxModelProvider = searchBoxModelProvider;
    this.searchEngineProvider = searchEngineProvider;
    this.inputMethodManagerProvider = inputMethodManagerProvider;
    this.clipboardManagerProvider = clipboardManagerProvider;
    this.notificationManagerProvider = notificationManagerProvider;
    this.diskSchedulerProvider = diskSchedulerProvider;
    this.databaseSchedulerProvider = databaseSchedulerProvider;
    this.faviconModelProvider = faviconModelProvider;
    this.networkSchedulerProvider = networkSchedulerProvider;
    this.mainSchedulerProvider = mainSchedulerProvider;
    this.tabsManagerProvider = tabsManagerProvider;
    this.homePageFactoryProvider = homePageFactoryProvider;
    this.bookmarkPageFactoryProvider = bookmarkPageFactoryProvider;
    this.historyPageFactoryProvider = historyPageFactoryProvider;
    this.historyPageInitializerProvider = historyPageInitializerProvider;
    this.downloadPageInitializerProvider = downloadPageInitializerProvider;
    this.homePageInitializerProvider = homePageInitializerProvider;
    this.mainHandlerProvider = mainHandlerProvider;
    this.proxyUtilsProvider = proxyUtilsProvider;
    this.loggerProvider = loggerProvider;
    this.bookmarksDialogBuilderProvider = bookmarksDialogBuilderProvider;
    this.exitCleanupProvider = exitCleanupProvider;
  }

  /**
   * Static factory that forwards its twenty-nine arguments, in the same order, to the constructor;
   * it returns the interface type, so a holder of the result sees only injectMembers.
   */
  public static MembersInjector<BrowserActivity> create(
      Provider<UserPreferences> userPreferencesProvider,
      Provider<BookmarkRepository> bookmarkManagerProvider,
      Provider<BooksRepository> booksModelProvider,
      Provider<HistoryRepository> historyModelProvider,
      Provider<FavouritesRepository> favouriteModelProvider,
      Provider<DictionaryRepository> dictionaryModelProvider,
      Provider<LanguageModel> languageModelProvider,
      Provider<SearchBoxModel> searchBoxModelProvider,
      Provider<SearchEngineProvider> searchEngineProvider,
      Provider<InputMethodManager> inputMethodManagerProvider,
      Provider<ClipboardManager> clipboardManagerProvider,
      Provider<NotificationManager> notificationManagerProvider,
      Provider<Scheduler> diskSchedulerProvider,
      Provider<Scheduler> databaseSchedulerProvider,
      Provider<FaviconModel> faviconModelProvider,
      Provider<Scheduler> networkSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider,
      Provider<TabsManager> tabsManagerProvider,
      Provider<HomePageFactory> homePageFactoryProvider,
      Provider<BookmarkPageFactory> bookmarkPageFactoryProvider,
      Provider<HistoryPageFactory> historyPageFactoryProvider,
      Provider<HistoryPageInitializer> historyPageInitializerProvider,
      Provider<DownloadPageInitializer> downloadPageInitializerProvider,
      Provider<HomePageInitializer> homePageInitializerProvider,
      Provider<Handler> mainHandlerProvider,
      Provider<ProxyUtils> proxyUtilsProvider,
      Provider<Logger> loggerProvider,
      Provider<LightningDialogBuilder> bookmarksDialogBuilderProvider,
      Provider<ExitCleanup> exitCleanupProvider) {
    // The argument order here must match the constructor's parameter order exactly, which matters
    // most for the four Scheduler providers of identical type.
    return new BrowserActivity_MembersInjector(userPreferencesProvider, bookmarkManagerProvider, booksModelProvider, historyModelProvider, favouriteModelProvider, dictionaryModelProvider, languageModelProvider, searchBoxModelProvider, searchEngineProvider, inputMethodManagerProvider, clipboardManagerProvider, notificationManagerProvider, diskSchedulerProvider, databaseSchedulerProvider, faviconModelProvider, networkSchedulerProvider, mainSchedulerProvider, tabsManagerProvider, homePageFactoryProvider, bookmarkPageFactoryProvider, historyPageFactoryProvider, historyPageInitializerProvider, downloadPageInitializerProvider, homePageInitializerProvider, mainHandlerProvider, proxyUtilsProvider, loggerProvider, bookmarksDialogBuilderProvider, exitCleanupProvider);
  }

  /**
   * May be called on an activity more than once; each call asks every provider again, so whether
   * the activity receives the same objects again depends on the providers, not on this class.
   */
  @Override
  public void injectMembers(BrowserActivity instance) {
    // Runs first, before any setter of this class; the preferences value goes through the other
    // injector's static setter, so any change to how that field is set belongs there.
    ThemableBrowserActivity_MembersInjector.injectUserPreferences(instance, userPreferencesProvider.get());
    // Each line from here on calls get() on one provider and passes the result to the matching
    // setter; if a get() throws, fields set by earlier lines keep their values and all later
    // fields stay unassigned, leaving the activity partly injected.
    injectBookmarkManager(instance, bookmarkManagerProvider.get());
    injectBooksModel(instance, booksModelProvider.get());
    injectHistoryModel(instance, historyModelProvider.get());
    injectFavouriteModel(instance, favouriteModelProvider.get());
    injectDictionaryModel(instance, dictionaryModelProvider.get());
    injectLanguageModel(instance, languageModelProvider.get());
    injectSearchBoxModel(instance, searchBoxModelProvider.get());
    injectSearchEngineProvider(instance, searchEngineProvider.get());
    injectInputMethodManager(instance, inputMethodManagerProvider.get());
    injectClipboardManager(instance, clipboardManagerProvider.get());
    injectNotificationManager(instance, notificationManagerProvider.get());
    // The four scheduler lines are where a mismatched provider would go unnoticed by the type
    // checker, since all four setters accept a plain Scheduler.
    injectDiskScheduler(instance, diskSchedulerProvider.get());
    injectDatabaseScheduler(instance, databaseSchedulerProvider.get());
    injectFaviconModel(instance, faviconModelProvider.get());
    injectNetworkScheduler(instance, networkSchedulerProvider.get());
    injectMainScheduler(instance, mainSchedulerProvider.get());
    injectTabsManager(instance, tabsManagerProvider.get());
    injectHomePageFactory(instance, homePageFactoryProvider.get());
    injectBookmarkPageFactory(instance, bookmarkPageFactoryProvider.get());
    injectHistoryPageFactory(instance, historyPageFactoryProvider.get());
    injectHistoryPageInitializer(instance, historyPageInitializerProvider.get());
    injectDownloadPageInitializer(instance, downloadPageInitializerProvider.get());
    injectHomePageInitializer(instance, homePageInitializerProvider.get());
    injectMainHandler(instance, mainHandlerProvider.get());
    injectProxyUtils(instance, proxyUtilsProvider.get());
    injectLogger(instance, loggerProvider.get());
    injectBookmarksDialogBuilder(instance, bookmarksDialogBuilderProvider.get());
    // After this last assignment each of the twenty-nine fields holds whatever its provider
    // returned, including null if a provider returned null, since no setter checks its argument.
    injectExitCleanup(instance, exitCleanupProvider.get());
  }

  /**
   * Public static setters like this one let code set a single field of an activity without
   * building the whole injector; each assigns directly to a BrowserActivity field, so that field
   * must not be private, because this class reaches it from the same package.
   */
  public static void injectBookmarkManager(BrowserActivity instance,
      BookmarkRepository bookmarkManager) {
    instance.bookmarkManager = bookmarkManager;
  }

  public static void injectBooksModel(BrowserActivity instance, BooksRepository booksModel) {
    instance.booksModel = booksModel;
  }

  public static void injectHistoryModel(BrowserActivity instance,
      HistoryRepository historyModel) {
    instance.historyModel = historyModel;
  }

  public static void injectFavouriteModel(BrowserActivity instance,
      FavouritesRepository favouriteModel) {
    instance.favouriteModel = favouriteModel;
  }

  public static void injectDictionaryModel(BrowserActivity instance,
      DictionaryRepository dictionaryModel) {
    instance.dictionaryModel = dictionaryModel;
  }

  public static void injectLanguageModel(BrowserActivity instance, LanguageModel languageModel) {
    instance.languageModel = languageModel;
  }

  public static void injectSearchBoxModel(BrowserActivity instance,
      SearchBoxModel searchBoxModel) {
    instance.searchBoxModel = searchBoxModel;
  }

  public static void injectSearchEngineProvider(BrowserActivity instance,
      SearchEngineProvider searchEngineProvider) {
    instance.searchEngineProvider = searchEngineProvider;
  }

  public static void injectInputMethodManager(BrowserActivity instance,
      InputMethodManager inputMethodManager) {
    instance.inputMethodManager = inputMethodManager;
  }

  public static void injectClipboardManager(BrowserActivity instance,
      ClipboardManager clipboardManager) {
    instance.clipboardManager = clipboardManager;
  }

  public static void injectNotificationManager(BrowserActivity instance,
      NotificationManager notificationManager) {
    instance.notificationManager = notificationManager;
  }

  /**
   * The scheduler setters all take a plain Scheduler, so the setter's name alone decides which of
   * the four scheduler fields receives the value.
   */
  public static void injectDiskScheduler(BrowserActivity instance, Scheduler diskScheduler) {
    instance.diskScheduler = diskScheduler;
  }

  public static void injectDatabaseScheduler(BrowserActivity instance,
      Scheduler databaseScheduler) {
    instance.databaseScheduler = databaseScheduler;
  }

  public static void injectFaviconModel(BrowserActivity instance, FaviconModel faviconModel) {
    instance.faviconModel = faviconModel;
  }

  public static void injectNetworkScheduler(BrowserActivity instance, Scheduler networkScheduler) {
    instance.networkScheduler = networkScheduler;
  }

  public static void injectMainScheduler(BrowserActivity instance, Scheduler mainScheduler) {
    instance.mainScheduler = mainScheduler;
  }

  public static void injectTabsManager(BrowserActivity instance, TabsManager tabsManager) {
    instance.tabsManager = tabsManager;
  }

  public static void injectHomePageFactory(BrowserActivity instance,
      HomePageFactory homePageFactory) {
    instance.homePageFactory = homePageFactory;
  }

  public static void injectBookmarkPageFactory(BrowserActivity instance,
      BookmarkPageFactory bookmarkPageFactory) {
    instance.bookmarkPageFactory = bookmarkPageFactory;
  }

  public static void injectHistoryPageFactory(BrowserActivity instance,
      HistoryPageFactory historyPageFactory) {
    instance.historyPageFactory = historyPageFactory;
  }

  public static void injectHistoryPageInitializer(BrowserActivity instance,
      HistoryPageInitializer historyPageInitializer) {
    instance.historyPageInitializer = historyPageInitializer;
  }

  public static void injectDownloadPageInitializer(BrowserActivity instance,
      DownloadPageInitializer downloadPageInitializer) {
    instance.downloadPageInitializer = downloadPageInitializer;
  }

  public static void injectHomePageInitializer(BrowserActivity instance,
      HomePageInitializer homePageInitializer) {
    instance.homePageInitializer = homePageInitializer;
  }

  public static void injectMainHandler(BrowserActivity instance, Handler mainHandler) {
    instance.mainHandler = mainHandler;
  }

  public static void injectProxyUtils(BrowserActivity instance, ProxyUtils proxyUtils) {
    instance.proxyUtils = proxyUtils;
  }

  public static void injectLogger(BrowserActivity instance, Logger logger) {
    instance.logger = logger;
  }

  public static void injectBookmarksDialogBuilder(BrowserActivity instance,
      LightningDialogBuilder bookmarksDialogBuilder) {
    instance.bookmarksDialogBuilder = bookmarksDialogBuilder;
  }

  /**
   * Last setter called by injectMembers; adding an injected field means adding a provider field, a
   * constructor and create parameter at the same position in both lists, a get() line in
   * injectMembers and a setter like this one, all kept in step.
   */
  public static void injectExitCleanup(BrowserActivity instance, ExitCleanup exitCleanup) {
    instance.exitCleanup = exitCleanup;
  }
}
