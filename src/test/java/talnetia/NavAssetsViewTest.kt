/*
 * Reaches the grid of all of a discovery row's assets by opening the home discovery page and
 * clicking the row's title, then checks the grid. openGrid answers the assets query twice. The
 * first answer is for the row itself; the second, set just before the click, is what the grid
 * should load. The tests cover deletable items and opening a channel, reloading on a deletable
 * event, and the empty state.
 */
package talnetia

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.tvapi.DeletableType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.tvapi.details.DetailsFragment
import app.norvator.tv.norvator.tvapi.discovery.DiscoveryFragment
import app.norvator.tv.norvator.tvapi.discovery.DiscoveryRowView
import app.norvator.tv.norvator.tvapi.discovery.asset
import app.norvator.tv.norvator.tvapi.discovery.assets
import app.norvator.tv.norvator.tvapi.discovery.component
import app.norvator.tv.norvator.tvapi.discovery.holderAt
import app.norvator.tv.norvator.tvapi.discovery.openPage
import app.norvator.tv.norvator.tvapi.discovery.row
import app.norvator.tv.norvator.tvapi.discovery.send
import app.norvator.tv.norvator.tvapi.discovery.shownScreen
import app.norvator.tv.norvator.tvapi.waitUntil
import app.norvator.tv.norvator.tvapi.library.collection.AssetPagedAdapter
import app.norvator.tv.norvator.tvapi.library.collection.CollectionViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.TvApiServer

@RunWith(RobolectricTestRunner::class)
class NavAssetsViewTest {

    @get:Rule
    val tvApi = TvApiServer()

    /**
     * A channel c1 and an asset v1, marked deletable as bookmarks.
     */
    private val pageAssets = assets(asset("c1", "channel"), asset("v1"), deletable = "bookmarks")

    /** Opens the grid of all assets of a discovery row from its title, its query now answering [gridAssets]. */
    private fun openGrid(gridAssets: String = pageAssets): NavAssetsView {
        // One discovery row, q1, with a more link m1, so its title opens the grid.
        tvApi.answer("GET", "discovery/home", """{"titleRow":null,"rows":[${row("q1", more = "m1")}]}""")
        tvApi.answer("GET", "assets", pageAssets)
        val page = openPage<DiscoveryFragment>(tvApi, "home", "DISCOVERY")
        val rows = page.requireView().findViewById<RecyclerView>(R.id.discovery_rows)
        waitUntil { rows.adapter?.itemCount == 1 }
        val row = rows.holderAt(0).itemView as DiscoveryRowView
        // Waits until the row's own list shows both page assets, so that its load is done before
        // the assets answer is replaced.
        waitUntil { row.findViewById<RecyclerView>(app.res.ViewIds.rowRecycler).adapter?.itemCount == 2 }
        tvApi.answer("GET", "assets", gridAssets)
        // Child 0 of the row view is its title. Clicking it shows NavAssetsFragment, whose view is
        // a NavAssetsView.
        row.getChildAt(0).performClick()
        return shownScreen<NavAssetsFragment>().requireView() as NavAssetsView
    }

    private val NavAssetsView.grid get() = findViewById<RecyclerView>(R.id.recycler_view)

    @Test
    fun theGridShowsTheRowsAssetsAsDeletableAndAChannelPlaysAtOnce() {
        val view = openGrid()
        waitUntil { (view.grid.adapter as? AssetPagedAdapter)?.currentList?.size == 2 }
        assertTrue((view.grid.adapter as AssetPagedAdapter).isDeletable())
        // The first item is the channel c1; clicking it opens its details with autoplay on.
        view.grid.holderAt(0).itemView.performClick()
        val details = shownScreen<DetailsFragment>().requireArguments()
        assertEquals("c1" to true, (details.getSerializable(DetailsFragment.KEY_ASSET) as ShortAsset).id to details.getBoolean(DetailsFragment.KEY_AUTOPLAY))
    }

    @Test
    fun theGridReloadsForChangesItsDeletableKindFollows() {
        val view = openGrid()
        waitUntil { (view.grid.adapter as? AssetPagedAdapter)?.currentList?.size == 2 }
        // Asking with the grid fragment as owner and the shared factory returns the same view
        // model instance the grid uses.
        val model = ViewModelProvider(shownScreen<NavAssetsFragment>(), ExApplication.viewModelFactory)[CollectionViewModel::class.java]
        val shown = model.getPagedList("q1")
        // A MARKERS deletable event makes the model build a new paged list for q1, which the wait
        // detects by identity.
        component.deletableEvent.send(DeletableType.MARKERS)
        waitUntil { model.getPagedList("q1") !== shown }
    }

    @Test
    fun aGridWithoutAssetsShowsItsEmptyText() {
        // assets() with no arguments answers an empty list, so once loading ends the empty text
        // shows and the progress bar is hidden.
        val view = openGrid(assets())
        waitUntil { view.findViewById<View>(R.id.empty_view).visibility == View.VISIBLE }
        assertEquals(View.GONE, view.findViewById<View>(R.id.progress_bar).visibility)
    }
}
