/*
 * Checks a discovery tile of kind "nav". It shows its title over the image, hides the description
 * block and, when clicked, opens the grid screen for its query. The discovery page is answered
 * with one row, and the assets call with a single nav asset that carries the query "sport". The
 * test opens the page, waits for the row and for its first tile to bind as a NavAssetViewHolder,
 * checks the layout, then follows the click into NavAssetsFragment.
 */
package app.norvator.tv.norvator.tvapi.library.collection

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.tvapi.discovery.DiscoveryFragment
import app.norvator.tv.norvator.tvapi.discovery.asset
import app.norvator.tv.norvator.tvapi.discovery.assets
import app.norvator.tv.norvator.tvapi.discovery.holderAt
import app.norvator.tv.norvator.tvapi.discovery.openPage
import app.norvator.tv.norvator.tvapi.discovery.row
import app.norvator.tv.norvator.tvapi.discovery.shownScreen
import app.norvator.tv.norvator.tvapi.waitUntil
import app.res.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import talnetia.NavAssetsFragment
import testing.TvApiServer

@RunWith(RobolectricTestRunner::class)
class NavAssetViewHolderTest {

    @get:Rule
    val tvApi = TvApiServer()

    @Test
    fun aNavTileShowsItsTitleOnTheImageAndOpensTheGridOfItsQuery() {
        tvApi.answer("GET", "discovery/home", """{"titleRow":null,"rows":[${row("q1")}]}""")
        // The extra JSON fragment adds the query "sport" and a component field to the asset; the
        // final assertion looks for a paged list under that same query.
        tvApi.answer("GET", "assets", assets(asset("n1", "nav", ""","query":"sport","component":"discovery"""")))
        val page = openPage<DiscoveryFragment>(tvApi, "home", "DISCOVERY")
        val rows = page.requireView().findViewById<RecyclerView>(R.id.discovery_rows)
        waitUntil { rows.adapter?.itemCount == 1 }
        val tiles = rows.holderAt(0).itemView.findViewById<RecyclerView>(ViewIds.rowRecycler)
        // The inner tile list binds on its own, so the holder type is awaited before any of the
        // tile's views are read.
        waitUntil { tiles.findViewHolderForAdapterPosition(0) is NavAssetViewHolder }
        val tile = tiles.holderAt(0).itemView
        val title = tile.findViewById<TextView>(R.id.nav_asset_title)
        assertEquals("Title n1" to View.VISIBLE, title.text.toString() to title.visibility)
        assertEquals(View.GONE, tile.findViewById<View>(R.id.description_layout).visibility)
        // A title alone spans the whole tile.
        assertEquals(1f, (tile.findViewById<View>(R.id.guideline_bottom).layoutParams as ConstraintLayout.LayoutParams).guidePercent)
        // The click moves to another screen; shownScreen finds the NavAssetsFragment, and its view
        // is awaited before its view model is read.
        tile.performClick()
        val grid = shownScreen<NavAssetsFragment>()
        waitUntil { grid.view != null }
        // The CollectionViewModel scoped to the grid fragment is expected to hold a paged list for
        // "sport", which ties the click to the tile's own query.
        assertNotNull(ViewModelProvider(grid, ExApplication.viewModelFactory)[CollectionViewModel::class.java].getPagedList("sport"))
    }
}
