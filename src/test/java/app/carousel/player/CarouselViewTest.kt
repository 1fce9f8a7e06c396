/*
 * Opens a discovery page whose single row is a carousel and checks how the carousel's repository
 * drives it. A page with a playable asset loads a muted trailer into the repository's player and
 * starts it only near the end of the autoplay delay. A page of channels loads nothing and runs a
 * card timer instead. Both stop when the host screen pauses, and a row scroll action moves the
 * carousel's pager to the chosen item. All responses come from the local test server.
 */
package app.carousel.player

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.fragment.app.findFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.injection2.DiscoveryViewModel
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.tvapi.discovery.DiscoveryFragment
import app.norvator.tv.norvator.tvapi.discovery.DiscoveryRowActions
import app.norvator.tv.norvator.tvapi.discovery.DiscoveryRowAdapter
import app.norvator.tv.norvator.tvapi.discovery.asset
import app.norvator.tv.norvator.tvapi.discovery.assets
import app.norvator.tv.norvator.tvapi.discovery.component
import app.norvator.tv.norvator.tvapi.discovery.holderAt
import app.norvator.tv.norvator.tvapi.discovery.hostScreen
import app.norvator.tv.norvator.tvapi.discovery.openPage
import app.norvator.tv.norvator.tvapi.discovery.row
import app.norvator.tv.norvator.tvapi.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import player.mediaUrlJson
import player.silentStream
import recycler.BaseViewHolder
import testing.TvApiServer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CarouselViewTest {

    @get:Rule
    val tvApi = TvApiServer()

    @get:Rule
    val dir = TemporaryFolder()

    /**
     * Kept from openCarousel so the second test can reach the fragment, holder and adapter behind
     * the carousel.
     */
    private lateinit var rows: RecyclerView

    /** Opens the discovery page "home" whose one row is a carousel of [assets], and returns the carousel. */
    private fun openCarousel(vararg assets: String): CarouselView {
        tvApi.answer("GET", "discovery/home", """{"titleRow":null,"rows":[${row("q1", "Carousel")}]}""")
        tvApi.answer("GET", "assets", assets(*assets))
        // The page id home matches the discovery/home answer set above.
        val page = openPage<DiscoveryFragment>(tvApi, "home", "DISCOVERY")
        rows = page.requireView().findViewById(R.id.discovery_rows)
        // The carousel view is only taken once the adapter reports its one row; before that,
        // holderAt(0) has nothing to return.
        waitUntil { rows.adapter?.itemCount == 1 }
        return rows.holderAt(0).itemView as CarouselView
    }

    @Test
    fun aPlayablePageStartsItsMutedTrailerAfterTheAutoplayDelayAndPausesWithTheScreen() {
        component.getUserPreferences().setAdsEnabled(true)
        val connectivity = component.getApplication().getSystemService(ConnectivityManager::class.java)
        // Ads are enabled and the active network given a Wi-Fi transport before the page opens,
        // the setup under which the trailer path is checked.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        component.getUserPreferences().trailerAutoplayDelay = 4
        // The play request is answered with a media URL for a stream written into the temporary
        // folder.
        tvApi.answer("POST", "assets/v1/play", mediaUrlJson(silentStream(dir.root, 30)))
        val player = openCarousel(asset("v1")).carouselRepository.player
        waitUntil { player.currentMediaItem != null }
        // Loaded but held: volume 0 and playWhenReady false.
        assertEquals(0f to false, player.volume to player.playWhenReady)
        // The player starts two seconds before the delay ends, the artwork then fading into it.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        assertFalse(player.playWhenReady)
        // With trailerAutoplayDelay 4, play begins at 4 − 2 = 2 s, so the player is still paused
        // at 1.5 s and playing by 2.5 s.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
        assertEquals(0f to true, player.volume to player.playWhenReady)
        // The trailer stops as soon as the screen pauses, with no looper idling in between.
        hostScreen.pause()
        assertFalse(player.playWhenReady)
    }

    @Test
    fun aPageThatCannotPlayRunsItsCardTimerUntilTheScreenPausesAndTheRowScrollsThePager() {
        val carousel = openCarousel(asset("c1", "channel"), asset("c2", "channel"))
        val repository = carousel.carouselRepository
        // Channel assets leave the player with no media item; a running timer shows the page took
        // the card path instead.
        waitUntil { repository.isTimerRunning }
        assertEquals(null, repository.player.currentMediaItem)
        // ViewModelProvider returns the same instance to every request with the same owner and
        // class, so this is the fragment's view model and discoveryRows[0] the carousel's row.
        val row = ViewModelProvider(rows.findFragment<DiscoveryFragment>(), ExApplication.viewModelFactory)[DiscoveryViewModel::class.java].discoveryRows[0]
        // The scroll action is built from the live holder, adapter and row, and given the second
        // channel at index 1.
        DiscoveryRowActions(rows.holderAt(0) as BaseViewHolder<*, *>, rows.adapter as DiscoveryRowAdapter, row).onScrolledTo(ShortChannel("c2", "Two"), 1)
        // The pager must reach item 1 with the timer running again for that card.
        waitUntil { carousel.findViewById<ViewPager2>(R.id.pager).currentItem == 1 && repository.isTimerRunning }
        hostScreen.pause()
        assertFalse(repository.isTimerRunning)
    }
}
