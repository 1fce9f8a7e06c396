/*
 * Tests paging and the empty state of AssetRowView on a details page opened against TvApiServer.
 * The recording callback keeps every loadNextRelated completion in pages, so a test can count the
 * requests for a next page and decide when a page finishes loading. A row with a next marker asks
 * once, does not ask again while that page is pending, and asks again only after the completion
 * runs and a longer row is bound.
 */
package app.download.osd

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import app.download.component
import app.norvator.tv.norvator.tvapi.waitUntil
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.DetailsAssetRow
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.res.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import testing.TvApiServer

@RunWith(RobolectricTestRunner::class)
class AssetRowViewTest {

    @get:Rule
    val tvApi = TvApiServer()

    /**
     * Completions handed to loadNextRelated that have not yet been run, one per request for a next
     * page.
     */
    private val pages = ArrayList<() -> Unit>()

    private val callback = object : AssetRowView.AssetRowCallback {
        override fun onAssetClick(shortAsset: ShortAsset) = Unit
        override fun onAssetOptionsClick(shortAsset: ShortAsset) = Unit
        override fun loadNextRelated(detailsAssetRow: DetailsAssetRow, doAfterLoad: () -> Unit) {
            pages += doAfterLoad
        }
        override val spanCount = 4
    }

    /**
     * A single-grid related row of count VOD tiles, r1 to rcount. A non-null next marks a further
     * page to fetch.
     */
    private fun row(count: Int, next: String?) = DetailsAssetRow(
        "related", DetailsAssetRow.Type.SINGLE_GRID, "Related", CollectionRow(null, null, null, "related", null, null),
        AdapterImageType.LANDSCAPE, NextAssetsModel((1..count).map { ShortVod("r$it", "Related $it") }, nextAsset = next),
    )

    private fun rowView(): AssetRowView {
        val page = openDetails(tvApi, ShortVod("v1", "The Movie"))
        // The view is attached to the activity's content so that it lays out and binds its tiles
        // like a real row.
        val view = AssetRowView(page.getAssetProvider().translator, component.seriesVodSubtitleProvider, page, page.requireContext())
        page.requireActivity().findViewById<ViewGroup>(android.R.id.content).addView(view)
        return view
    }

    @Test
    fun theLastTileAsksForTheNextPageOnceUntilThatPageHasLoaded() {
        val view = rowView()
        view.bind(row(3, next = "page2"), callback, null)
        waitUntil { pages.size == 1 }

        // Rebinding the same row, with its next assets in a bundle, while the request is still
        // pending must not ask again.
        view.bind(row(3, next = "page2"), callback, listOf(bundleOf("key_next_assets" to row(3, "page2").nextAssetsModel)))
        ShadowLooper.idleMainLooper()
        assertEquals(1, pages.size)

        // Running the stored completion marks the first page as loaded, which allows the next bind
        // to ask again.
        pages.single()()
        val second = row(5, next = "page3")
        view.bind(second, callback, listOf(bundleOf("key_next_assets" to second.nextAssetsModel)))
        waitUntil { pages.size == 2 }
        // After the second bind, the grid holds all five tiles of the longer row.
        assertEquals(5, view.findViewById<RecyclerView>(ViewIds.sectionAssets).adapter!!.itemCount)
    }

    @Test
    fun aRowWithoutAssetsSaysSoAndAsksForNothing() {
        component.getUserPreferences().setTranslations(mapOf("sg.ui.error.no_content" to "Nothing here"))
        val view = rowView()

        // An empty row must not request a page, even with a next marker.
        view.bind(row(0, next = "page2"), callback, null)

        // Draining the looper lets any posted work run, so the checks see the settled state.
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, view.findViewById<View>(ViewIds.sectionAssets).visibility)
        val empty = view.findViewById<TextView>(ViewIds.emptyView)
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals("Nothing here", empty.text.toString())
        assertEquals(0, pages.size)
    }
}
