package acr.browser.lightning.browser

import acr.browser.lightning.favicon.FaviconModel
import acr.browser.lightning.view.LightningView
import acr.browser.lightning.view.TabInitializer
import android.app.Activity

/**
 * Keeps the open tabs and the one in the foreground. Every change of the count is told to the
 * listeners.
 */
class TabsManager {

    private val tabList = arrayListOf<LightningView>()
    private val tabNumberListeners = arrayListOf<(Int) -> Unit>()

    var currentTab: LightningView? = null
        private set

    /**
     * The listener hears the current count at once, then every change of it.
     */
    fun addTabNumberChangedListener(listener: (Int) -> Unit) {
        tabNumberListeners.add(listener)
        listener(size())
    }

    fun size(): Int = tabList.size

    fun allTabs(): List<LightningView> = tabList

    /**
     * Adds a tab, brings it to the foreground, and only then runs its initializer, so an
     * initializer that opens a book finds the new tab as the current one.
     */
    fun newTab(
        activity: Activity,
        tabInitializer: TabInitializer,
        faviconModel: FaviconModel,
        onPageFinished: (LightningView) -> Unit
    ): LightningView {
        val tab = LightningView(activity, faviconModel, onPageFinished)
        tabList.add(tab)
        switchToTab(tab)
        tab.initialize(tabInitializer)
        notifyTabNumberChanged()
        return tab
    }

    fun switchToTab(tab: LightningView) {
        currentTab?.isForegroundTab = false
        tab.isForegroundTab = true
        currentTab = tab
    }

    /**
     * Closing the foreground tab leaves no tab in the foreground.
     */
    fun deleteTab(tab: LightningView) {
        tabList.remove(tab)
        if (currentTab == tab) {
            currentTab = null
        }
        tab.destroy()
        notifyTabNumberChanged()
    }

    private fun notifyTabNumberChanged() {
        tabNumberListeners.forEach { it(size()) }
    }
}
