/*
 * Declares the application-wide Dagger component, scoped @Singleton, which builds its graph from
 * AppModule and AppBindsModule. Callers create it through the nested Builder by supplying the
 * Application and BuildInfo. They then either fetch the two ad blockers directly or pass
 * framework-created objects, such as activities, fragments, views and clients, to an inject
 * overload so that their @Inject members get filled. Singleton bindings are shared across every
 * injection made through one component instance.
 */
package acr.browser.lightning.di

import acr.browser.lightning.BrowserApp
import acr.browser.lightning.adblock.BloomFilterAdBlocker
import acr.browser.lightning.adblock.NoOpAdBlocker
import acr.browser.lightning.browser.SearchBoxModel
import acr.browser.lightning.browser.activity.BrowserActivity
import acr.browser.lightning.browser.activity.ThemableBrowserActivity
import acr.browser.lightning.browser.bookmarks.BookmarksDrawerView
import acr.browser.lightning.device.BuildInfo
import acr.browser.lightning.dialog.LightningDialogBuilder
import acr.browser.lightning.download.LightningDownloadListener
import acr.browser.lightning.reading.activity.ReadingActivity
import acr.browser.lightning.search.SuggestionsAdapter
import acr.browser.lightning.settings.activity.SettingsActivity
import acr.browser.lightning.settings.activity.ThemableSettingsActivity
import acr.browser.lightning.settings.fragment.AdBlockSettingsFragment
import acr.browser.lightning.settings.fragment.AdvancedSettingsFragment
import acr.browser.lightning.settings.fragment.BookmarkSettingsFragment
import acr.browser.lightning.settings.fragment.DebugSettingsFragment
import acr.browser.lightning.settings.fragment.DisplaySettingsFragment
import acr.browser.lightning.settings.fragment.GeneralSettingsFragment
import acr.browser.lightning.settings.fragment.PrivacySettingsFragment
import acr.browser.lightning.splash.SplashActivity
import acr.browser.lightning.view.LightningChromeClient
import acr.browser.lightning.view.LightningView
import acr.browser.lightning.view.LightningWebClient
import android.app.Application
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton

/** The app's injector. */
@Singleton
@Component(modules = [AppModule::class, AppBindsModule::class])
interface AppComponent {

    /**
     * This is a provision method: Dagger generates a getter that returns the graph's
     * BloomFilterAdBlocker, scoped as its binding declares.
     */
    fun provideBloomFilterAdBlocker(): BloomFilterAdBlocker

    fun provideNoOpAdBlocker(): NoOpAdBlocker

    fun inject(adBlockSettingsFragment: AdBlockSettingsFragment)

    fun inject(advancedSettingsFragment: AdvancedSettingsFragment)

    fun inject(fragment: BookmarkSettingsFragment)

    fun inject(fragment: DebugSettingsFragment)

    fun inject(displaySettingsFragment: DisplaySettingsFragment)

    fun inject(generalSettingsFragment: GeneralSettingsFragment)

    fun inject(fragment: PrivacySettingsFragment)

    fun inject(activity: SettingsActivity)

    fun inject(activity: ThemableSettingsActivity)

    fun inject(app: BrowserApp)

    fun inject(splashActivity: SplashActivity)

    fun inject(activity: BrowserActivity)

    fun inject(activity: ReadingActivity)

    fun inject(activity: ThemableBrowserActivity)

    fun inject(bookmarksView: BookmarksDrawerView)

    fun inject(chromeClient: LightningChromeClient)

    fun inject(lightningView: LightningView)

    fun inject(webClient: LightningWebClient)

    fun inject(listener: LightningDownloadListener)

    fun inject(searchBoxModel: SearchBoxModel)

    fun inject(builder: LightningDialogBuilder)

    fun inject(suggestionsAdapter: SuggestionsAdapter)

    @Component.Builder
    interface Builder {

        @BindsInstance
        fun application(application: Application): Builder

        @BindsInstance
        fun buildInfo(buildInfo: BuildInfo): Builder

        fun build(): AppComponent

    }

}
