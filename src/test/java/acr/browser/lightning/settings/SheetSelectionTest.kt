/*
 * Shows a SheetSelection with a title, three items, search and a not-found text, then drives its
 * search field and a row tap through views found by id. idle advances the main looper by 100 ms so
 * that posted work, such as laying out rows and dismissing, runs between steps. The click listener
 * records each picked key with its position.
 */
package acr.browser.lightning.settings

import acr.browser.lightning.R
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SheetSelectionTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    @Test
    fun searchFiltersByValueAndTapPicksAndCloses() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        val picked = mutableListOf<Pair<String, Int>>()
        // The listener receives the clicked item and its position in the list as currently shown.
        val sheet = SheetSelection.Builder(activity)
            .title("Pick one")
            .items(listOf(SheetSelectionItem("en", "English", 0), SheetSelectionItem("es", "Spanish", 0),
                SheetSelectionItem("de", "German", 0)))
            .showDraggedIndicator(true)
            .searchEnabled(true)
            .searchNotFoundText("Nothing here")
            .onItemClickListener { item, position -> picked += item.key to position }
            .show()
        idle()
        val list = sheet.findViewById<RecyclerView>(R.id.sheet_selection_list)!!
        val search = sheet.findViewById<EditText>(R.id.sheet_selection_search)!!
        val notFound = sheet.findViewById<TextView>(R.id.sheet_selection_not_found)!!
        assertEquals("Pick one", sheet.findViewById<TextView>(R.id.sheet_selection_title)!!.text.toString())
        assertEquals(3, list.adapter!!.itemCount)

        search.setText("xyz")
        // The count drops to 0 without idling, so filtering applies as soon as the text is set.
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, notFound.visibility)
        assertEquals("Nothing here", notFound.text.toString())

        search.setText("AN") // Spanish, German; not English: the value is searched, not the key
        idle()
        assertEquals(View.GONE, notFound.visibility)
        assertEquals(2, list.adapter!!.itemCount)
        // After filtering to Spanish and German, German is at position 1, so the listener reports
        // 1 rather than its original position 2.
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("German", row.findViewById<TextView>(R.id.sheet_selection_item_value).text.toString())
        row.performClick()
        idle()
        assertEquals(listOf("de" to 1), picked)
        // Picking an item also closes the sheet.
        assertFalse(sheet.isShowing)
    }
}
