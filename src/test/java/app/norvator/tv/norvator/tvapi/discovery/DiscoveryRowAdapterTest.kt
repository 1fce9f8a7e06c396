/*
 * Robolectric tests of the discovery page's row list. Each test answers the page's API calls from
 * a TvApiServer, opens the page through openPage, waits for the view model to populate, and then
 * checks holders, clicks, reloads and redraws through the adapter, the view model and the app
 * component's event buses. The observer registered in open records whole-feed redraws and the
 * first position of every ranged change, so later steps can wait on them.
 */
package app.norvator.tv.norvator.tvapi.discovery

import adapters.AssetAdapter
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.injection2.DiscoveryViewModel
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.avod.AvodAd
import app.norvator.tv.norvator.model.avod.AvodData
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.tvapi.details.DetailsFragment
import app.norvator.tv.norvator.tvapi.discovery.DiscoveryRowAdapter.CarouselViewHolder
import app.norvator.tv.norvator.tvapi.discovery.DiscoveryRowAdapter.DiscoveryRowViewHolder
import app.norvator.tv.norvator.tvapi.discovery.DiscoveryRowAdapter.DiscoveryTitleRowViewHolder
import app.norvator.tv.norvator.tvapi.discovery.DiscoveryRowAdapter.ShowcaseOfferViewHolder
import app.norvator.tv.norvator.tvapi.discovery.DiscoveryRowAdapter.ShowcaseProgramViewHolder
import app.norvator.tv.norvator.tvapi.library.collection.showcase.ScrollAwareShowcaseRow
import app.norvator.tv.norvator.tvapi.waitUntil
import app.res.ViewIds
import imagewall.ImageWallViewHolder
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import talnetia.NavAssetsFragment
import testing.TvApiServer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DiscoveryRowAdapterTest {

    @get:Rule
    val tvApi = TvApiServer()

    /**
     * Set by open; the getters below read through it, so they may only be used after open.
     */
    private lateinit var page: DiscoveryFragment
    private val list get() = page.requireView().findViewById<RecyclerView>(R.id.discovery_rows)
    private val adapter get() = list.adapter as DiscoveryRowAdapter
    /**
     * Resolved with the page as owner, so it returns the same view model the page itself uses.
     */
    private val viewModel get() = ViewModelProvider(page, ExApplication.viewModelFactory)[DiscoveryViewModel::class.java]
    /**
     * Start positions of ranged change notifications seen after open; not whole range sizes.
     */
    private val changedRows = mutableListOf<Int>()
    private var feedRedrawn = false

    /** Opens the discovery page "home" with [rows], each row's query answering [assets], once it loaded them. */
    private fun open(vararg rows: String, titleRow: String = "null", assets: String = assets(asset("v1"), asset("v2"))) {
        // The page answer embeds the raw row JSON; "null" as the default titleRow sends a page
        // without a title row.
        tvApi.answer("GET", "discovery/home", """{"titleRow":$titleRow,"rows":[${rows.joinToString(",")}]}""")
        // Every row's query is answered by the same assets page, so all rows load the same tiles.
        tvApi.answer("GET", "assets", assets)
        page = openPage(tvApi, "home", "DISCOVERY")
        // Waiting on the populated state as well as the adapter keeps holder lookups from racing
        // the first rows.
        waitUntil { list.adapter != null && viewModel.viewState.value is ViewState.Populated }
        // Registered only after the page populated, so the initial load's notifications are never
        // recorded.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                feedRedrawn = true
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                changedRows += positionStart
            }
        })
    }

    @Test
    fun eachRowGetsTheHolderOfItsRenderTypeAndTheTitleRowExtendsTheFirst() {
        open(
            row("q0", style = "NO_TITLE"), row("q1", style = "SMALL_SPACE"), row("q2", "ProgramsHighlight"),
            row("q3", "OfferHighlight"), row("q4", "ImageWall"), row("q5", "Carousel"),
            titleRow = """{"title":"Home","firstRow":${row("q0", style = "NO_TITLE")}}"""
        )
        // The first position reports the title row's type rather than the type of its NO_TITLE
        // row, since the title row's firstRow takes that slot.
        assertEquals(listOf(7, 1, 11, 12, 13, 15), (0..5).map(adapter::getItemViewType))
        assertEquals(
            listOf(
                DiscoveryTitleRowViewHolder::class, DiscoveryRowViewHolder::class, ShowcaseProgramViewHolder::class,
                ShowcaseOfferViewHolder::class, ImageWallViewHolder::class, CarouselViewHolder::class
            ),
            (0..5).map { list.holderAt(it)::class }
        )
    }

    @Test
    fun aTileOpensTheDetailsPageOfItsAssetAndAShortPlaysAtOnce() {
        // The second asset has type "short", which the page opens with autoplay set.
        open(row("q1"), assets = assets(asset("v1"), asset("s1", "short")))
        val tiles = list.holderAt(0).itemView.findViewById<RecyclerView>(ViewIds.rowRecycler)
        // Waits for the real assets to replace whatever the row showed first, ordered as the
        // server sent them.
        waitUntil { (tiles.adapter as AssetAdapter).let { it.itemCount == 2 && it.getAsset(0).id == "v1" } }
        tiles.holderAt(0).itemView.performClick()
        // A plain video opens its details page with autoplay off.
        assertEquals("v1" to false, shownScreen<DetailsFragment>().shown())
        // Closes the details screen so that the next click opens a fresh one.
        host.supportFragmentManager.popBackStackImmediate()
        tiles.holderAt(1).itemView.performClick()
        assertEquals("s1" to true, shownScreen<DetailsFragment>().shown())
    }

    @Test
    fun aRowSharingItsQueryWithAnOfferRowStillShowsItsTiles() {
        // Both rows use query q1, so they depend on the same asset load.
        open(row("q1"), row("q1", "OfferHighlight"))
        // The offer row binds after the row, while the row still waits for their assets.
        list.holderAt(1)
        val tiles = list.holderAt(0).itemView.findViewById<RecyclerView>(ViewIds.rowRecycler)
        // Fails by timing out if the shared load left the regular row empty.
        waitUntil { (tiles.adapter as AssetAdapter).getAssets().map { it.id } == listOf("v1", "v2") }
    }

    /** The asset the details page shows, and whether it plays it at once. */
    private fun DetailsFragment.shown() = requireArguments().let {
        (it.getSerializable(DetailsFragment.KEY_ASSET) as ShortAsset).id to it.getBoolean(DetailsFragment.KEY_AUTOPLAY)
    }

    @Test
    fun aRowWithoutAssetsLeavesTheFeedUnlessItIsATextRowWithMore() {
        // Every query answers an empty page. The regular row is then dropped, while the Text row
        // with a more link stays.
        open(row("q1"), row("q2", "Text", more = "m1"), assets = assets())
        // Both conditions are needed: the empty state alone does not show that the row list has
        // already shrunk.
        waitUntil { viewModel.getAssetsFor("q2")?.value is ViewState.Empty && viewModel.discoveryRows.size == 1 }
        // Runs pending main-thread work so that the adapter sees the shortened list before its
        // count is checked.
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("q2"), viewModel.discoveryRows.map { it.query })
        assertEquals(1, adapter.itemCount)
    }

    @Test
    fun aRowReloadsOncePerRefreshPeriod() {
        // Only q1 has a refresh period, so only its asset state is expected to be replaced over
        // time.
        open(row("q1", refresh = 30), row("q2"))
        // A row never refreshed is refreshed at once.
        waitUntil { viewModel.discoveryRows[0].lastRefreshTimestamp > 0 }
        // From its first refresh, the checks run at 1 s (reference taken), 21 s (still the same
        // object, below the period of 30) and 32 s (replaced, past the period).
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val refreshed = viewModel.getAssetsFor("q1")
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS)
        assertSame(refreshed, viewModel.getAssetsFor("q1"))
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS)
        waitUntil { viewModel.getAssetsFor("q1") !== refreshed }
    }

    @Test
    fun changedStopMarkersReloadTheRowsWithProgressAndRedrawTheFeed() {
        // The assets page names "markers" as its deletable kind, which ties the row to stop-marker
        // changes.
        open(row("q1"), assets = assets(asset("v1"), deletable = "markers"))
        waitUntil { viewModel.getAssetsFor("q1")?.value is ViewState.Populated }
        val before = viewModel.getAssetsFor("q1")
        // Sent from an IO coroutine, so the test must wait for the effects rather than assert them
        // at once.
        component.markersEvent.send(Unit)
        // Needs both a whole-feed onChanged and a new asset state object for q1.
        waitUntil { feedRedrawn && viewModel.getAssetsFor("q1") !== before }
    }

    @Test
    fun adsShowForThePageSectionAndAnEmptyRowEventRedrawsTheLastRow() {
        open(row("q1"), row("q2"))
        val owner = page.viewLifecycleOwner
        // Only the second ad names the "home" section, so only that one may show on this page.
        val ads = AvodData(listOf(AvodAd("a1", "other", "http://localhost/other.png", null), AvodAd("a2", "home", "http://localhost/ad.png", null)))
        // Collected on the view's lifecycle scope, as the page would collect its own ad stream.
        owner.lifecycleScope.launch { lifecycleCollect(owner, flowOf(ads), page) }
        waitUntil { page.requireView().findViewById<View>(R.id.discovery_ad).visibility == View.VISIBLE }
        // Emitting the last row again must reach the adapter as a ranged change starting at
        // position 1.
        viewModel.emitRow(viewModel.discoveryRows[1])
        waitUntil { 1 in changedRows }
    }

    @Test
    fun anOfferRowHidesThePageHeaderWhileItIsWhollyInSightAndOpensItsRowForAMember() {
        // The offer row's query answers no assets.
        open(row("q1", "OfferHighlight"), assets = assets())
        val offer = list.holderAt(0).itemView
        waitUntil { viewModel.getAssetsFor("q1")?.value is ViewState.Empty }
        // An empty offer keeps room for its image.
        assertTrue((offer as ScrollAwareShowcaseRow).image!!.minimumHeight > 0)
        // What the view root does once a view of the page scrolled.
        ReflectionHelpers.callInstanceMethod<Unit>(offer.viewTreeObserver, "dispatchOnScrollChanged")
        // Gives the delayed header change a second of main-looper time before the header is
        // checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(View.GONE, page.requireView().findViewById<View>(R.id.discovery_header).visibility)
        // A guest is sent to the login screen, another activity, so no page opens; a member opens the row.
        offer.performClick()
        ShadowLooper.idleMainLooper()
        // Nothing is shown over the pages, because the guest's click started another activity
        // instead.
        assertNull(host.supportFragmentManager.findFragmentById(android.R.id.content))
        // Only the login flag changes; the second click on the same view must now open the row's
        // asset list.
        component.getUserPreferences().setLoggedIn(true)
        offer.performClick()
        shownScreen<NavAssetsFragment>()
    }

    @Test
    fun aProgrammeRowShowsItsFirstAssetAndOpensIt() {
        // The extra text adds a description field to the only asset of the programme row.
        open(row("q1", "ProgramsHighlight"), assets = assets(asset("p1", extra = ""","description":"About p1"""")))
        val programme = list.holderAt(0).itemView as app.norvator.tv.norvator.tvapi.library.collection.showcase.ShowcaseDescriptionRow
        // The description appears only once the row's assets have loaded and been bound.
        waitUntil { programme.description?.text?.toString() == "About p1" }
        programme.performClick()
        assertEquals("p1" to false, shownScreen<DetailsFragment>().shown())
    }
}
