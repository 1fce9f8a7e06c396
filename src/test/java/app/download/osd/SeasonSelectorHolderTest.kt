/*
 * Checks the season selector holder outside any list. The holder is built on the settings
 * activity's content view and bound with a SeasonsItem and a click listener, then its button row
 * and scroll view are inspected. diffFinder is also checked on its own: it gives a bundle carrying
 * the new selected index only when the selection is what changed.
 */
package app.download.osd

import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import app.download.component
import app.download.openSettings
import app.norvator.tv.norvator.tvapi.waitUntil
import app.res.ViewIds
import base.ItemData
import models.SeasonsItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.TvApiServer

@RunWith(RobolectricTestRunner::class)
class SeasonSelectorHolderTest {

    @get:Rule
    val tvApi = TvApiServer()

    @Test
    fun theChosenSeasonIsMarkedScrolledIntoViewAndAChoiceIsPassedOn() {
        // The "S" translation makes each label its prefix plus the season name, so season "28"
        // reads S28.
        component.getUserPreferences().setTranslations(mapOf("sg.ui.season.short" to "S"))
        val content = openSettings(tvApi).requireActivity().findViewById<ViewGroup>(android.R.id.content)
        val holder = SeasonSelectorHolder(content, component.getTranslationService())
        // Adding the item view to the content lets it lay out, so scroll offsets and view bounds
        // are real values.
        content.addView(holder.itemView)
        // Selecting index 27 of 30 seasons puts the chosen button far enough right that the holder
        // has to scroll. The following waitUntil waits for scrollX to leave 0.
        val seasons = SeasonsItem((1..30).map { "$it" }, selectedIndex = 27)
        val chosen = ArrayList<Int>()

        holder.bind(ItemData(0, seasons), object : SeasonSelectorHolder.SeasonClickListener {
            override fun onSeasonClick(position: Int, model: SeasonsItem) {
                chosen += position
            }
        }, null)

        val scroll = holder.itemView.findViewById<HorizontalScrollView>(ViewIds.seasonScroll)
        val buttons = holder.itemView.findViewById<LinearLayout>(ViewIds.seasonItems)
        waitUntil { scroll.scrollX > 0 }
        val selected = buttons.getChildAt(27) as TextView
        assertEquals("S28", selected.text.toString())
        assertTrue(selected.isSelected)
        // The selected button must lie wholly inside the visible window from scrollX to scrollX
        // plus the scroll view's width.
        assertTrue(selected.left >= scroll.scrollX && selected.right <= scroll.scrollX + scroll.width)

        // Clicking the fourth button must pass its index, 3, to the listener.
        buttons.getChildAt(3).performClick()
        assertEquals(listOf(3), chosen)
    }

    @Test
    fun onlyAChangedSelectionIsAPartialUpdate() {
        val seasons = SeasonsItem(listOf("1", "2"), selectedIndex = 0)

        // Changing only the selected index gives key_selected_season 1. Changing the season list
        // while keeping the index gives an empty bundle.
        assertEquals(1, SeasonSelectorHolder.diffFinder(seasons, seasons.copy(selectedIndex = 1)).getInt("key_selected_season"))
        assertTrue(SeasonSelectorHolder.diffFinder(seasons, seasons.copy(seasons = listOf("1"))).isEmpty)
    }
}
