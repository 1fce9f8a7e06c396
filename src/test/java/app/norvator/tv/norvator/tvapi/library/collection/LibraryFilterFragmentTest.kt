/*
 * Robolectric tests of LibraryFilterFragment, the page that shows a whole collection. openFilter
 * first opens the library and waits for its section, then sets the answers for the grid's assets
 * and the collection's sections, and only then clicks the section title. The later answers
 * therefore serve only the filter page. The tests then check the paged grid, the section labels,
 * the empty state, a rebuilt view and opening the page with no filter.
 */
package app.norvator.tv.norvator.tvapi.library.collection

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.tvapi.discovery.assets
import app.norvator.tv.norvator.tvapi.discovery.host
import app.norvator.tv.norvator.tvapi.waitUntil
import app.toolbar.DeviceUtils
import datetime.FormatStyle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.TvApiServer
import java.text.SimpleDateFormat

@RunWith(RobolectricTestRunner::class)
class LibraryFilterFragmentTest {

    @get:Rule
    val tvApi = TvApiServer()

    /** Opens the whole collection "movies" from its library section, its query now answering [gridAssets]. */
    private fun openFilter(gridAssets: String = sixAssets): LibraryFilterFragment {
        // The library loads on the default answers, so the section shows v1 first.
        val (_, sections) = openLibrary(tvApi)
        waitUntil { (sections.sectionTiles().adapter as CollectionRowAdapter).getAssets().firstOrNull()?.id == "v1" }
        // Registered after the library loaded, so only the filter page's requests get these
        // assets.
        tvApi.answer("GET", "assets", gridAssets)
        // Section A has a date label parameter and B has none, which drives the label check below.
        tvApi.answer(
            "GET", "collections/movies",
            """{"collections":[{"title":"A","rowTitle":"Recent","labelParams":["2024-03-05"],"query":"a"},{"title":"B","rowTitle":"Older","query":"b"}]}"""
        )
        // Clicks the title of the first section, the one holding the collection.
        sections.getChildAt(0).findViewById<View>(R.id.assets_title).performClick()
        waitUntil { host.supportFragmentManager.findFragmentById(R.id.host_content) is LibraryFilterFragment }
        return host.supportFragmentManager.findFragmentById(R.id.host_content) as LibraryFilterFragment
    }

    @Test
    fun theGridPagesTheFiltersAssetsOfTheDeletableKindAndOffersItsSectionsWithDatesShort() {
        val filter = openFilter()
        val grid = filter.requireView().findViewById<RecyclerView>(R.id.sections)
        // The as? cast waits through the time before the paged adapter is attached.
        waitUntil { (grid.adapter as? AssetPagedAdapter)?.currentList?.size == 6 }
        assertTrue((grid.adapter as AssetPagedAdapter).isDeletable())
        waitUntil { filter.shownComponents().size == 2 }
        // A's date, formatted in the short style, becomes its label; B has no parameters and shows
        // its rowTitle.
        val recent = DeviceUtils.formatDate(SimpleDateFormat("yyyy-MM-dd").parse("2024-03-05")!!.time, FormatStyle.SHORT)
        assertEquals(listOf(recent, "Older"), filter.shownComponents().map { it.label })
    }

    @Test
    fun aFilterWithoutAssetsShowsItsEmptyText() {
        val filter = openFilter(assets())
        waitUntil { filter.requireView().findViewById<View>(R.id.empty_text).visibility == View.VISIBLE }
        assertEquals(View.GONE, filter.requireView().findViewById<View>(R.id.progress_bar).visibility)
    }

    @Test
    fun theGridIsBuiltAgainWithItsNewView() {
        val filter = openFilter()
        // Detaching and attaching destroys the fragment's view and then builds a new one.
        host.supportFragmentManager.beginTransaction().detach(filter).commitNow()
        host.supportFragmentManager.beginTransaction().attach(filter).commitNow()
        // The new view must get its own paged adapter filled again.
        waitUntil { (filter.requireView().findViewById<RecyclerView>(R.id.sections).adapter as? AssetPagedAdapter)?.currentList?.size == 6 }
    }

    @Test
    fun thePageOpensWithoutAFilter() {
        val (library, _) = openLibrary(tvApi)
        // Only the library's navigation component is copied onto a new page, with no filter set.
        val page = LibraryFilterFragment().also { it.currentNavigationComponent = library.currentNavigationComponent }
        host.supportFragmentManager.beginTransaction().replace(R.id.host_content, page).commitNow()
        // Opening this way must reach resumed without a crash.
        assertTrue(page.isResumed)
    }
}
