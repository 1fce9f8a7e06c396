/*
 * Checks the details page header under Robolectric for one fixed movie. Each test opens the page
 * with openDetails, waits for its header with header(), and reads the header's views. The tests
 * also rebind the header with new rental and button models, or click its trailer mute button. bind
 * takes a DetailsItem and replaces what the same header view shows, so asserts made after a rebind
 * still read views found before it.
 */
package app.download.osd

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.norvator.tv.norvator.tvapi.waitUntil
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.tvapi.AssetCredit
import app.norvator.tv.norvator.model.tvapi.AssetDeal
import app.norvator.tv.norvator.model.tvapi.DetailsItem
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.vod.ButtonModel
import app.norvator.tv.norvator.model.vod.RentEntitlement
import app.norvator.tv.norvator.model.vod.RentModel
import app.res.ViewIds
import com.google.android.material.button.MaterialButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testing.TvApiServer
import tv.norvator.norvator_components.FontImageView
import java.text.DateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DetailsHeaderViewTest {

    @get:Rule
    val tvApi = TvApiServer()

    /**
     * The movie has four credits across three roles. The first test expects exactly two credit
     * groups, the first joining the actors as "actor:\nAnn, Bob", so editing this list changes
     * those expectations. The 95-minute duration is given in milliseconds and must appear as "95
     * min" in the editorial line.
     */
    private val movie = ShortVod(
        "v1", "The Movie", description = "A film.", duration = TimeUnit.MINUTES.toMillis(95),
        deals = listOf(AssetDeal("d1", "rent", "4.99", null)),
        credits = listOf("actor" to "Ann", "actor" to "Bob", "director" to "Cy", "writer" to "Di").map { AssetCredit(it.first, it.second, null) },
    )

    private fun DetailsHeaderView.text(id: Int): TextView = findViewById(id)

    @Test
    fun theDetailsPageHeaderShowsTheAssetsTitleMetaLineAndDescription() {
        val page = openDetails(tvApi, movie)
        val header = page.header()

        assertEquals("The Movie", header.text(ViewIds.title).text.toString())
        assertEquals("A film.", header.text(ViewIds.description).text.toString())
        assertTrue(header.text(ViewIds.editorial_phrase).text.contains("95 min"))
        val credits = header.findViewById<ViewGroup>(ViewIds.credits_container)
        assertEquals(2, credits.childCount)
        assertEquals("actor:\nAnn, Bob", (credits.getChildAt(0) as TextView).text.toString())
        // Once the header is shown, the page's progress view must be hidden.
        assertEquals(View.GONE, page.requireView().findViewById<View>(R.id.details_progress).visibility)
    }

    @Test
    fun aRentalShowsUntilWhenItLastsAndItsButtonOpensTheRentalDialog() {
        val page = openDetails(tvApi, movie)
        val header = page.header()
        // An expiry two days ahead keeps the rental active. The availability text is compared with
        // the short date-time format of that same instant, so the expected string follows the
        // JVM's default locale.
        val expiry = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(2)
        val rented = RentModel(isRented = true, shouldShowRentOption = true, entitlement = RentEntitlement("p1", expiry))

        header.bind(DetailsItem(movie, rentModel = rented, buttonModel = ButtonModel(title = "Rented", isHighlighted = true)), null, false)

        val expected = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(expiry))
        assertEquals(expected, header.text(ViewIds.availability).text.toString())
        val button = header.findViewById<View>(ViewIds.main_button_layout).findViewById<MaterialButton>(ViewIds.button)
        assertEquals("Rented", button.text.toString())
        button.performClick()
        // The rental dialog appears asynchronously, so the test polls for the latest dialog
        // instead of asserting right after the click.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }

        // An entitlement that ended a second ago, together with an inactive button model, must
        // hide the availability line and disable the same button instance that was clicked before.
        val ended = rented.copy(entitlement = RentEntitlement("p1", System.currentTimeMillis() - 1000))
        header.bind(DetailsItem(movie, rentModel = ended, buttonModel = ButtonModel(title = "Rent", isInactive = true)), null, false)
        assertEquals(View.GONE, header.text(ViewIds.availability).visibility)
        assertFalse(button.isEnabled)
    }

    @Test
    fun theTrailerStartsMutedItsButtonTogglesTheSoundAndNoSpinnerStaysBehind() {
        // Trailer autoplay is set in the user preferences before openDetails, so the page opens
        // with it already on. The player's volume is then polled until it reaches 0, the muted
        // start.
        ExApplication.appComponent().getUserPreferences().isTrailerAutoplayEnabled = true
        val page = openDetails(tvApi, movie)
        val header = page.header()
        val player = page.getAssetProvider().player
        val mute = header.findViewById<FontImageView>(ViewIds.mute_button)
        waitUntil { player.volume == 0f }

        // Each click flips the volume between 1 and 0 synchronously, as the asserts straight after
        // each click show.
        mute.performClick()
        assertEquals(1f, player.volume)
        mute.performClick()
        assertEquals(0f, player.volume)
        // Once the trailer is running, the page's spinner must end up hidden.
        waitUntil { page.requireView().findViewById<View>(R.id.details_progress).visibility == View.GONE }
    }
}
