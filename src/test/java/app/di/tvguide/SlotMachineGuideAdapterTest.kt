/*
 * Tests the guide's channel rows. Each row has a favourite control whose content description joins
 * the channel name and the translated action. The first row's star gets a coach mark in the
 * activity overlay. A favourite change takes effect only once the server accepts it, and demo
 * users get no star. A last test checks the labels of scroll timestamps.
 */
package app.di.tvguide

import android.view.View
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.tvapi.discovery.component
import app.norvator.tv.norvator.tvapi.discovery.holderAt
import app.norvator.tv.norvator.tvapi.discovery.host
import app.norvator.tv.norvator.tvapi.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.TvApiServer
import tv.norvator.norvator_components.ActivityComponents

@RunWith(RobolectricTestRunner::class)
class SlotMachineGuideAdapterTest {

    @get:Rule
    val tvApi = TvApiServer()

    private val translator get() = component.getTranslationService()

    private fun View.favouriteLabel() = findViewById<View>(R.id.fav_clickable_view).contentDescription.toString()

    @Test
    fun eachRowShowsItsChannelAndFavouriteStateAndTheFirstTheFavouriteCoachMark() {
        val page = openGuide(tvApi)
        waitUntil { page.channels.adapter?.itemCount == 3 }
        val first = page.channels.holderAt(0).itemView
        // c1 is the stored favourite, so its label offers removal. c3 is not a favourite, so its
        // label offers setting.
        assertEquals("One : " + translator.translateArgs("sg.ui.action.fav.remove"), first.favouriteLabel())
        assertEquals("Three : " + translator.translateArgs("sg.ui.action.fav.set"), page.channels.holderAt(1).itemView.favouriteLabel())
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.favourite_button).visibility)
        // The coach mark is looked up by tag in the activity's overlay, not inside the row.
        assertNotNull(ActivityComponents.from(host).overlay.findViewWithTag<View>("TVGUIDE_FAV"))
    }

    @Test
    fun aFavouriteChangesOnlyOnceTheServerTookIt() {
        val page = openGuide(tvApi)
        waitUntil { page.channels.adapter?.itemCount == 3 }
        val toggle = page.channels.holderAt(1).itemView.findViewById<View>(R.id.fav_clickable_view)
        // A 400 answer makes the first toggle fail, and the model's favourites stay as they were.
        tvApi.answer("PATCH", "favourites", code = 400)
        toggle.performClick()
        // The refusal shows as a snackbar on the guide.
        waitUntil { page.requireView().rootView.findViewById<View>(com.google.android.material.R.id.snackbar_text) != null }
        assertEquals(listOf("c1"), page.model.favoriteChannels)
        tvApi.answer("PATCH", "favourites")
        toggle.performClick()
        // Once the server accepts, c3 is added after c1.
        waitUntil { page.model.favoriteChannels == listOf("c1", "c3") }
    }

    @Test
    fun demoUsersSeeNoFavouriteStar() {
        component.getUserPreferences().isDemoUser = true
        val page = openGuide(tvApi)
        waitUntil { page.channels.adapter?.itemCount == 3 }
        assertEquals(View.GONE, page.channels.holderAt(0).itemView.findViewById<View>(R.id.favourite_button).visibility)
    }

    @Test
    fun anUnsetScrollTimeIsShownAsThreeInTheAfternoon() {
        // A Timestamp created without a time labels itself 15:00.
        assertEquals("15:00", ScrollTimestamp.Timestamp().timeLabel)
        val morning = org.joda.time.LocalDateTime(2024, 3, 5, 9, 5).toDateTime().millis
        // A NowTimestamp shows the hour and minute of the given local time, each padded to two
        // digits.
        assertEquals("09:05", ScrollTimestamp.NowTimestamp(morning).timeLabel)
    }
}
