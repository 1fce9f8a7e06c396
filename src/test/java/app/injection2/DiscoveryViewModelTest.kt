/*
 * Exercises DiscoveryViewModel against TvApiServer answers after a login. It covers loading a
 * discovery page into rows and a title row, paging each row's assets by the next cursor, and timed
 * row refreshes. It also covers reloads on deletable events and on return to the foreground, and
 * the checks behind playability, preview URLs and provision. View models come from
 * ViewModelFactory through a store that is cleared after each test. Loading is asynchronous, so
 * tests poll viewState, or the per-query holder from getAssetsFor, with waitUntil.
 */
package app.injection2

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.accessibility.AccessibilityManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import ads.FetchAdsUseCase
import app.dialogs.ViewModelFactory
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.ComponentLocation
import app.norvator.tv.norvator.model.tvapi.DeletableType
import app.norvator.tv.norvator.model.tvapi.DiscoveryRow
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.components.DiscoveryComponent
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import app.norvator.tv.norvator.model.tvapi.getNow
import app.norvator.tv.norvator.tvapi.hostActivity
import app.norvator.tv.norvator.tvapi.requestTo
import app.norvator.tv.norvator.tvapi.waitUntil
import app.vallenor.ParentalGuard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import testing.TvApiServer
import testing.loggedIn
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DiscoveryViewModelTest {

    @get:Rule
    val tvApi = TvApiServer()

    private val app get() = ExApplication.appComponent()
    /**
     * One store per test instance, so each test gets a fresh view model; clearing it after the
     * test clears the view models it holds.
     */
    private val store = ViewModelStore()
    /**
     * Navigation entry for the home discovery page at the top location; loadDiscoveryPage is
     * called with it and the page name "home".
     */
    private val home = NavigationComponent("home", null, null, ComponentLocation.TOP, null, DiscoveryComponent("home", null))

    @Before
    fun login() = loggedIn()

    @After
    fun clear() = store.clear()

    private fun viewModel() = ViewModelProvider(store, ViewModelFactory)[DiscoveryViewModel::class.java]

    /**
     * Builds a row whose query also serves as its internal id and title suffix, with refresh 0.
     * extra is spliced in before the closing brace to add fields such as a refresh period or a
     * discoveryRowMore.
     */
    private fun row(query: String, extra: String = "") =
        """{"title":"Row $query","query":"$query","renderType":"Regular","internalId":"$query","refresh":0$extra}"""

    /**
     * The first row doubles as the title row's firstRow, so rows must not be empty. name selects
     * the discovery path.
     */
    private fun answerPage(vararg rows: String, title: String = "", name: String = "home") =
        tvApi.answer("GET", "discovery/$name", """{"titleRow":{"title":"$title","firstRow":${rows[0]}},"rows":[${rows.joinToString(",")}]}""")

    /**
     * When next or deletable is absent, let gives null and the template writes the JSON literal
     * null.
     */
    private fun answerAssets(vararg ids: String, next: String? = null, deletable: String? = null) = tvApi.answer(
        "GET", "assets",
        """{"assets":[${ids.joinToString(",") { """{"id":"$it","type":"vod","title":"$it"}""" }}],"next":${next?.let { "\"$it\"" }},"deletable":${deletable?.let { "\"$it\"" }}}"""
    )

    /**
     * Waits until the page is Populated, so its rows can be read at once.
     */
    private fun loadedPage(vararg rows: String): DiscoveryViewModel {
        answerPage(*rows)
        return viewModel().also { vm ->
            vm.loadDiscoveryPage(home, "home", "Start")
            waitUntil { vm.viewState.value is ViewState.Populated }
        }
    }

    /**
     * Gives null when the query has no holder or its state is not Populated.
     */
    private fun DiscoveryViewModel.assets(query: String) = (getAssetsFor(query)?.value as? ViewState.Populated<NextAssetsModel>)?.data?.assets

    /**
     * Returns the row's loaded assets once the row leaves Loading, or an empty list.
     */
    private fun DiscoveryViewModel.loadRow(query: String, initial: Boolean = true, limit: Int? = null, full: Boolean = false): List<ShortAsset> {
        loadMoreAssets(query, initial, limit, full)
        waitUntil { getAssetsFor(query)?.value !is ViewState.Loading }
        return assets(query).orEmpty()
    }

    private fun asset(id: String, json: String): ShortAsset {
        tvApi.answer("GET", "assets/$id", json)
        // Fetches through a fresh view model and returns the parsed ShortAsset; the !! fails the
        // test if the fetch gives null.
        return runBlocking { viewModel().fetchAsset(id)!! }
    }

    @Test
    fun pageLoadFillsTheRowsAndTitleRowAndRemovingARowMovesTheTitleRow() {
        val vm = loadedPage(row("a"), row("b"))
        assertEquals(listOf("a", "b"), vm.discoveryRows.map { it.query })
        // Rows carry their server position as strings counted from 1. The title row's title comes
        // from the third argument of loadDiscoveryPage, "Start", not from the page's empty title.
        assertEquals(listOf("1", "2"), vm.discoveryRows.map { it.tvApiPosition })
        assertEquals("Start", vm.discoveryTitleRow?.title)

        // Removing the first row moves the title row's firstRow to the next row, b.
        vm.removeRow(vm.discoveryRows[0])
        assertEquals(listOf("b"), vm.discoveryRows.map { it.query })
        assertEquals("b", vm.discoveryTitleRow?.firstRow?.query)
    }

    @Test
    fun pageNameFromTheDeviceProfileWinsAndAFailedPageIsAnError() {
        // The device profile maps the home component to the discoveryName home-v2, so loading
        // "home" reads the home-v2 page instead.
        tvApi.answer("GET", "profile", """{"ui":{"ui":[{"id":"home","location":"TOP","mainComponent":{"id":"home","type":"DISCOVERY","discoveryName":"home-v2"}}]}}""")
        runBlocking { app.profileController.fetchDeviceProfile() }
        answerPage(row("v2"), name = "home-v2")
        val vm = viewModel()
        vm.loadDiscoveryPage(home, "home", null)
        waitUntil { vm.viewState.value is ViewState.Populated }
        assertEquals(listOf("v2"), vm.discoveryRows.map { it.query })

        // A second view model, from its own store, asks for a page the server does not answer and
        // ends in a state other than Populated.
        val failing = ViewModelProvider(ViewModelStore(), ViewModelFactory)[DiscoveryViewModel::class.java]
        failing.loadDiscoveryPage(NavigationComponent("x", null, null, ComponentLocation.TOP, null, DiscoveryComponent("x", null)), "missing", null)
        waitUntil { failing.viewState.value != null }
        assertFalse(failing.viewState.value is ViewState.Populated)
    }

    @Test
    fun comingBackToTheForegroundReloadsThePageAndKeepsLoadedRows() {
        val vm = loadedPage(row("a"))
        answerAssets("v1")
        vm.loadRow("a")
        val rowAssets = vm.getAssetsFor("a")

        tvApi.answer("GET", "discovery/home", """{"titleRow":{"title":"Again","firstRow":${row("a")}},"rows":[${row("a")}]}""")
        // Signalling an activity start reloads the page, which the new title "Again" shows. The
        // asset holder for row a stays the very same object, so rows already loaded are kept.
        app.stateEvent.onActivityStarted()
        waitUntil { vm.discoveryTitleRow?.title == "Again" }
        assertSame(rowAssets, vm.getAssetsFor("a"))
    }

    @Test
    fun rowPagesFollowTheNextCursorUntilTheLastPage() {
        val vm = loadedPage(row("a"))
        answerAssets("v1", next = "n2")
        // The first page asks for limit 5 with no from. The second passes the cursor n2 as from
        // and appends its assets to the earlier ones.
        assertEquals(listOf("v1"), vm.loadRow("a").map { it.id })
        val first = tvApi.requestTo("assets").requestUrl!!
        assertEquals("5", first.queryParameter("limit"))
        assertNull(first.queryParameter("from"))

        answerAssets("v2")
        assertEquals(listOf("v1", "v2"), vm.loadRow("a", initial = false).map { it.id })
        assertEquals("n2", tvApi.requestTo("assets").requestUrl!!.queryParameter("from"))

        // With no next cursor after the second page, another non-initial load leaves the row
        // Populated straight after the call.
        vm.loadMoreAssets("a", false)
        assertTrue(vm.getAssetsFor("a")?.value is ViewState.Populated)
    }

    @Test
    @Config(qualifiers = "w1280dp-h720dp")
    fun tabletRowPagesHoldTen() {
        val vm = loadedPage(row("a"))
        answerAssets("v1")
        vm.loadRow("a")
        assertEquals("10", tvApi.requestTo("assets").requestUrl!!.queryParameter("limit"))
    }

    @Test
    fun largePagesEndWithTheFullAssetsAndAnEmptyRowStopsLoading() {
        val vm = loadedPage(row("a"), row("b"))
        answerAssets("v1")
        tvApi.answer("GET", "assets/v1", """{"id":"v1","type":"vod","title":"Full title"}""")
        // A limit of 50 with full set asks for the page with limit 50 and then fetches each asset
        // in full, so the row ends with the full title.
        vm.loadMoreAssets("a", true, 50, true)
        waitUntil { vm.assets("a")?.map { it.title } == listOf("Full title") }
        assertEquals("50", tvApi.requestTo("assets").requestUrl!!.queryParameter("limit"))

        // An empty answer leaves row b Empty. A later initial load keeps it Empty, checked
        // straight after the call.
        answerAssets()
        vm.loadMoreAssets("b", true)
        waitUntil { vm.getAssetsFor("b")?.value is ViewState.Empty }
        vm.loadMoreAssets("b", true)
        assertTrue(vm.getAssetsFor("b")?.value is ViewState.Empty)
    }

    @Test
    fun expiredRowReloadsFromItsFirstPageUnlessTheTimersWereCleared() {
        // The row has refresh 1. Setting lastRefreshTimestamp to now and registering the expiry
        // schedules the callback within the 3 seconds idled below.
        val vm = loadedPage(row("a", ""","refresh":1"""))
        answerAssets("v1", next = "n2")
        vm.loadRow("a")
        answerAssets("v2")
        assertEquals(listOf("v1", "v2"), vm.loadRow("a", initial = false).map { it.id })
        val row = vm.discoveryRows[0].apply { lastRefreshTimestamp = getNow() }
        var refreshes = 0
        val scope = CoroutineScope(Dispatchers.Main)
        vm.registerRowExpiry(row, { refreshes++ }, scope)
        // Clearing the expirables right after registering cancels that timer, so no refresh
        // happens in 3 seconds.
        vm.clearExpirables()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(0, refreshes)

        // Registered again, the timer fires once and the row reloads from its first page, ending
        // with only v1 instead of both pages loaded before.
        answerAssets("v1", next = "n2")
        vm.registerRowExpiry(row, { refreshes++ }, scope)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(1, refreshes)
        waitUntil { vm.assets("a") != null }
        assertEquals(listOf("v1"), vm.assets("a")?.map { it.id })
    }

    @Test
    fun deletableEventReloadsTheRowThatServesItsType() {
        val vm = loadedPage(row("a"), row("b"))
        // Row a's answer declares it deletable for markers, while row b's declares nothing. A
        // REMINDERS event then reloads nothing, and a MARKERS event reloads only a, whose query
        // reaches the callback.
        answerAssets("v1", deletable = "markers")
        vm.loadRow("a")
        answerAssets("v2")
        vm.loadRow("b")
        val reloaded = mutableListOf<String>()
        vm.collectDeletableEvents(CoroutineScope(Dispatchers.Main)) { reloaded += it }
        // Idling the main looper lets the collector start before any event is emitted.
        shadowOf(Looper.getMainLooper()).idle()

        vm.emitDeletableType(DeletableType.REMINDERS)
        vm.emitDeletableType(DeletableType.MARKERS)
        waitUntil { reloaded.isNotEmpty() }
        assertEquals(listOf("a"), reloaded)
    }

    @Test
    fun previewUrlNeedsAdsNoMobileDataAndNoScreenReader() {
        val vod = asset("v1", """{"id":"v1","type":"vod","title":"One"}""")
        tvApi.answer("POST", "assets/v1/play", """{"url":"https://cdn.example/v1.mpd","mediaType":"dash"}""")
        val vm = viewModel()
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Gives the active network capabilities with a single transport.
        fun connectVia(transport: Int) = shadowOf(connectivity).setNetworkCapabilities(
            connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(transport) }
        )
        connectVia(NetworkCapabilities.TRANSPORT_WIFI)
        // Wi-Fi alone is not enough: with ads disabled there is no preview URL. With ads enabled,
        // the play answer's URL is returned. Touch exploration, or mobile data, makes the result
        // null again.
        assertNull(runBlocking { vm.getAssetMediaUrl(vod) })

        app.getUserPreferences().setAdsEnabled(true)
        assertEquals("https://cdn.example/v1.mpd", runBlocking { vm.getAssetMediaUrl(vod) }?.mediaUrl?.url)

        val accessibility = RuntimeEnvironment.getApplication().getSystemService(AccessibilityManager::class.java)
        shadowOf(accessibility).setEnabled(true)
        shadowOf(accessibility).setTouchExplorationEnabled(true)
        assertNull(runBlocking { vm.getAssetMediaUrl(vod) })
        shadowOf(accessibility).setEnabled(false)

        connectVia(NetworkCapabilities.TRANSPORT_CELLULAR)
        assertNull(runBlocking { vm.getAssetMediaUrl(vod) })
    }

    @Test
    fun onlyEntitledAssetsPlayButPreviewsOfOnDemandAssetsDo() {
        tvApi.answer("GET", "entitlements", """{"offers":[{"id":"gold"}]}""")
        // The user holds the offer gold. Channel c1, with gold, is playable, and c2, with silver,
        // is not. The on-demand v1 is playable even with only silver.
        val held = asset("c1", """{"id":"c1","type":"channel","title":"C1","deals":[{"id":"gold"}]}""")
        val other = asset("c2", """{"id":"c2","type":"channel","title":"C2","deals":[{"id":"silver"}]}""")
        val vod = asset("v1", """{"id":"v1","type":"vod","title":"V1","deals":[{"id":"silver"}]}""")
        val vm = viewModel()
        runBlocking {
            assertTrue(vm.isAssetPlayable(held))
            assertFalse(vm.isAssetPlayable(other))
            assertTrue(vm.isAssetPlayable(vod))
        }
    }

    @Test
    fun parentalControlBlocksAssetsAboveTheGuidanceAge() {
        // hostActivity is called before the view model is built. The settings answer turns
        // parental control on with an age of 12.
        hostActivity()
        tvApi.answer("GET", "settings", """{"parentalControlEnabled":true,"valleNorAge":12}""")
        val adult = asset("v16", """{"id":"v16","type":"vod","title":"V","ratingCategories":["16"]}""")
        val family = asset("v6", """{"id":"v6","type":"vod","title":"V","ratingCategories":["6"]}""")
        val c = app
        // The view model is built by hand from the component's dependencies so that a
        // ParentalGuard with true as its second argument can be passed; every other argument is
        // the component's own.
        val vm = DiscoveryViewModelFactory.newInstance(
            c.assetTransaction, c.discoveryDataMapper, c.processResumedEvent, c.assetLabelsProvider, Dispatchers.IO, c.markersEvent,
            c.deletableEvent, c.provisionRepository, c.getUserPreferences(), c.featureLevel, FetchAdsUseCase(), c.profileController,
            c.translationService, c.mediaParametersFactory, c.networkReceiver, c.accessibilityHelper, c.entitlementsController,
            ParentalGuard(c.settingsManager, true, c.parentalControlDataAccess), c.configSource
        )
        runBlocking {
            // Rating 16 is above the age of 12 and blocks playback, while rating 6 plays.
            assertFalse(vm.isAssetPlayable(adult))
            assertTrue(vm.isAssetPlayable(family))
        }
    }

    @Test
    fun signupOptionAndProvisionChecksFollowTheProvision() {
        // A provision with a SignUp authentication and no provisionData gives a signup option but
        // fails both provision checks. With provisionData and a Demo authentication, both checks
        // pass on the same view model.
        tvApi.answer("GET", "provision", """{"session":{},"authentication":[{"function":"SignUp","endpoint":"https://signup.example"}]}""")
        val vm = viewModel()
        assertTrue(vm.hasSignupOption)
        runBlocking {
            assertFalse(vm.isProvisionFree())
            assertFalse(vm.hasProvision())
        }
        tvApi.answer("GET", "provision", """{"session":{"provisionData":"p1"},"authentication":[{"function":"Demo","endpoint":"https://demo.example"}]}""")
        runBlocking {
            assertTrue(vm.isProvisionFree())
            assertTrue(vm.hasProvision())
        }
    }

    @Test
    fun rowMoreAssetIsFetchedOrTheRowIsDropped() {
        // Each row names a more asset: m1 gets an answer, while "gone" does not.
        val vm = loadedPage(row("a", ""","discoveryRowMore":{"assetId":"m1"}"""), row("b", ""","discoveryRowMore":{"assetId":"gone"}"""))
        tvApi.answer("GET", "assets/m1", """{"id":"m1","type":"vod","title":"More"}""")
        val dropped = mutableListOf<DiscoveryRow>()
        runBlocking {
            // A fetched more asset is returned. When the fetch gives nothing, the call returns
            // null and passes the row to the callback, so only b is dropped.
            assertEquals("m1", vm.fetchRowMoreAsset(vm.discoveryRows[0]) { dropped += it }?.id)
            assertNull(vm.fetchRowMoreAsset(vm.discoveryRows[1]) { dropped += it })
        }
        assertEquals(listOf("b"), dropped.map { it.query })
    }
}
