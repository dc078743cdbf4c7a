/*
 * Boots the app from its launcher intent under Robolectric and prints what MainActivity shows. The
 * translation URL is set first. SplashActivity then runs until it starts another activity, and
 * that intent builds MainActivity, which gets a second to settle. visibleTexts then walks the
 * window and lists the shown, non-blank texts from top to bottom. Nothing is asserted; the printed
 * list is the result.
 */
package acr.browser.lightning

import acr.browser.lightning.splash.SplashActivity
import acr.browser.lightning.utils.TranslateUtils
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import translate.TranslateStandIn

/**
 * The host's part of a start: the translation stand-in up, the launcher intent, the splash's hand
 * over to MainActivity, and what the screen then shows. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        TranslateUtils.serviceUrl = TranslateStandIn.start()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        showWindow(splash)
        // peekNextStartedActivity leaves the intent queued, so nextStartedActivity below can still
        // take it.
        idleUntil(30_000) { shadowOf(splash).peekNextStartedActivity() != null }
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity)
            .setup().get()
        showWindow(main)
        idleFor(1000)
        println("${main.javaClass.simpleName} shows:")
        visibleTexts(main).forEach { println("  $it") }
    }

    private fun visibleTexts(activity: Activity): List<String> {
        val texts = mutableListOf<Pair<Int, String>>()
        val screenHeight = activity.window.decorView.height
        fun walk(view: View) {
            if (!view.isShown) return
            val location = IntArray(2).also { view.getLocationOnScreen(it) }
            // A view whose top edge is at or below the window's bottom is skipped together with
            // its children, so only what starts on screen is listed.
            if (location[1] >= screenHeight) return
            if (view is TextView && view.text.isNotBlank()) texts.add(location[1] to view.text.toString())
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        walk(activity.window.decorView)
        // Sorted by top y. sortedBy is stable, so texts at the same height keep their tree order.
        return texts.sortedBy { it.first }.map { it.second }
    }
}
