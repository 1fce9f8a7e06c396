/*
 * Robolectric tests of a library section: its tiles, its title link to the whole collection, and
 * its removal when the collection is empty. Each test opens the library through openLibrary with
 * the TvApiServer, then waits on the section's CollectionRowAdapter or on the fragment in
 * host_content.
 */
package app.norvator.tv.norvator.tvapi.library.collection

import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.tvapi.details.DetailsFragment
import app.norvator.tv.norvator.tvapi.discovery.assets
import app.norvator.tv.norvator.tvapi.discovery.holderAt
import app.norvator.tv.norvator.tvapi.discovery.host
import app.norvator.tv.norvator.tvapi.discovery.shownScreen
import app.norvator.tv.norvator.tvapi.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.TvApiServer

@RunWith(RobolectricTestRunner::class)
class CollectionRowPresenterTest {

    @get:Rule
    val tvApi = TvApiServer()

    @Test
    fun aSectionShowsTwoGridRowsOfItsCollectionAndATileOpensItsAsset() {
        // Only the second value, the list of sections, is used here.
        val (_, sections) = openLibrary(tvApi)
        val tiles = sections.sectionTiles()
        val rowAdapter = tiles.adapter as CollectionRowAdapter
        // Two columns of portrait tiles fit the screen, so the section holds two rows of two.
        waitUntil { rowAdapter.getAssets().map { it.id } == listOf("v1", "v2", "v3", "v4") }
        assertEquals("Movies", sections.holderAt(0).itemView.findViewById<android.widget.TextView>(R.id.assets_title).text)
        // Tile 1 holds v2, so the details screen must show v2.
        tiles.holderAt(1).itemView.performClick()
        assertEquals("v2", (shownScreen<DetailsFragment>().requireArguments().getSerializable(DetailsFragment.KEY_ASSET) as ShortAsset).id)
    }

    @Test
    fun aFullSectionsTitleOpensTheWholeCollection() {
        val (_, sections) = openLibrary(tvApi)
        // The section must have loaded before its title will open the collection.
        waitUntil { (sections.sectionTiles().adapter as CollectionRowAdapter).getAssets().firstOrNull()?.id == "v1" }
        sections.holderAt(0).itemView.findViewById<android.view.View>(R.id.assets_title).performClick()
        waitUntil { host.supportFragmentManager.findFragmentById(R.id.host_content) is LibraryFilterFragment }
        val filter = host.supportFragmentManager.findFragmentById(R.id.host_content) as LibraryFilterFragment
        // The filter page takes over host_content with the section's query and title.
        assertEquals("movies" to "Movies", filter.filterComponent()?.query to filter.title)
    }

    @Test
    fun aSectionWithoutAssetsLeavesThePage() {
        // The collection's query answers an empty page.
        val (_, sections) = openLibrary(tvApi, assets())
        // The section is removed from the page, leaving the list with no items.
        waitUntil { sections.adapter?.itemCount == 0 }
    }
}
