package acr.browser.lightning

import acr.browser.lightning.browser.UserHelper
import android.os.Looper
import android.app.Activity
import android.app.Application
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.time.Duration

val app: Application get() = RuntimeEnvironment.getApplication()

/**
 * Lets the main looper's clock run in small steps while background threads work, until the
 * condition holds.
 */
fun idleUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (condition()) return
        Thread.sleep(5)
    }
    fail("condition not met in $timeoutMs ms")
}

/** Lets posted work and background threads settle for a while. */
fun idleFor(ms: Long) {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(5)
    }
}

/**
 * The window manager's part: tells the activity's window that it is on screen, so views that wait
 * for a visible window (the splash animation) run.
 */
fun showWindow(activity: Activity) {
    val viewRoot = ReflectionHelpers.callInstanceMethod<Any>(activity.window.decorView, "getViewRootImpl")
    ReflectionHelpers.callInstanceMethod<Any>(viewRoot, "handleAppVisibility",
        ClassParameter.from(Boolean::class.javaPrimitiveType, true))
}

/** MainActivity after the first-run tutorials, as on a later launch. */
fun launchMain(): MainActivity {
    UserHelper.completeHelloTutorial(app)
    UserHelper.completeDictionaryTutorial(app)
    UserHelper.completeCopyBooks(app)
    return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { showWindow(it) }
}
