/*
 * Checks DetailsAdapter, the list behind a details page, using a series with two seasons and a
 * related row. It shows the header, strip, seasons and episodes; a tab swaps in its row; an
 * episode plays only after the series is entitled; and a header type still gets its holder after
 * the tablet-landscape flag is set. Each test first opens a discovery page to serve as the host,
 * then shows the series details and waits for five items.
 */
package app.norvator.tv.norvator.tvapi.details

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.tvapi.ShortSeriesVod
import app.norvator.tv.norvator.player.ui.PlayerActivity
import app.norvator.tv.norvator.tvapi.discovery.DiscoveryFragment
import app.norvator.tv.norvator.tvapi.discovery.asset
import app.norvator.tv.norvator.tvapi.discovery.assets
import app.norvator.tv.norvator.tvapi.discovery.holderAt
import app.norvator.tv.norvator.tvapi.discovery.host
import app.norvator.tv.norvator.tvapi.discovery.openPage
import app.norvator.tv.norvator.tvapi.discovery.shownScreen
import app.norvator.tv.norvator.tvapi.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.TvApiServer

@RunWith(RobolectricTestRunner::class)
class DetailsAdapterTest {

    @get:Rule
    val tvApi = TvApiServer()

    private lateinit var page: DetailsFragment
    private val list get() = page.requireView().findViewById<RecyclerView>(R.id.details_list)
    private val adapter get() = list.adapter as DetailsAdapter
    /**
     * Recomputed on every access, so it reflects the adapter's current items after each reload or
     * tab change.
     */
    private val viewTypes get() = (0 until adapter.itemCount).map(adapter::getItemViewType)

    /** Opens the details page of a series of two seasons with a related row, as a chosen tile opens it. */
    private fun openSeries() {
        // The series carries deal o1. The entitlements answer later offers that same id, and that
        // is what makes the series playable.
        tvApi.answer("GET", "assets/s1", asset("s1", "vodSeries", ""","deals":[{"id":"o1"}]"""))
        tvApi.answer("GET", "collections/episodes", """{"collections":[{"title":"1","query":"season1"},{"title":"2","query":"season2"}],"imageType":"LANDSCAPE"}""")
        tvApi.answer("GET", "collections/related", """{"collections":[{"title":"More","query":"more"}],"imageType":"PORTRAIT"}""")
        // Episode e1 names series s1 and season 1, and the test expects it to be the episode bound
        // at position 3.
        tvApi.answer("GET", "assets", assets(asset("e1", extra = ""","seriesId":"s1","seriesSeason":"1""""), asset("e2")))
        openPage<DiscoveryFragment>(tvApi, "home", "DISCOVERY")
        DetailsFragment.show(host, ShortSeriesVod("s1", "Series"), false)
        page = shownScreen()
        waitUntil { list.adapter?.itemCount == 5 }
    }

    @Test
    fun theListShowsHeaderStripSeasonsAndEpisodesAndATabShowsItsRow() {
        openSeries()
        assertEquals(listOf(100, 12, 8, 9, 9), viewTypes)
        var more: android.view.View? = null
        // The related collection's tab is found by its query tag once position 1 is bound. After a
        // click, the list holds the header, the strip and one item of the related row's type.
        waitUntil { more = list.holderAt(1).itemView.findViewWithTag("more"); more != null }
        more!!.performClick()
        waitUntil { viewTypes == listOf(100, 12, 3) }
    }

    @Test
    fun anEpisodePlaysOnlyWhenTheUserMayPlayTheSeries() {
        openSeries()
        // The click records the episode in the adapter but starts nothing while the series has no
        // entitlement.
        list.holderAt(3).itemView.performClick()
        assertEquals("e1", adapter.episode?.id)
        assertNull(shadowOf(host).nextStartedActivity)
        tvApi.answer("GET", "entitlements", """{"offers":[{"id":"o1"}]}""")
        page.reloadData()
        waitUntil { page.getAssetProvider().isPlayable() }
        var started: Intent? = null
        // The click is repeated inside the wait, because the reload finishes in the background and
        // only a later click may start the player.
        waitUntil { list.holderAt(3).itemView.performClick(); started = shadowOf(host).nextStartedActivity; started != null }
        assertEquals(PlayerActivity::class.java.name, started?.component?.className)
    }

    @Test
    fun aHeaderBuiltBeforeTheOrientationChangedStillGetsItsHolder() {
        openSeries()
        // The flag is switched after the items exist, and the header type read before must still
        // produce a DetailsViewHolder.
        adapter.isTabletLandscape = true
        assertTrue(adapter.onCreateViewHolder(list, viewTypes[0]) is DetailsAdapter.DetailsViewHolder)
    }
}
