/*
 * Starts the whole app through the AppStart rule, with loaded API data in which asset v1 is
 * downloadable, and drives live TV and downloads end to end. Channels are opened as from a page
 * and zapped with channel keys sent straight to onKeyDown. A stale-manifest error checks that
 * recovery swaps in a new stream and loads it once. A completed download plays offline after the
 * API is stopped. Playback is observed through the shared playerController() and app component
 * rather than through the activities.
 */
package app.norvator.tv.norvator.player.ui

import android.app.Activity
import android.net.NetworkCapabilities
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.dash.DashManifestStaleException
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.tvapi.AssetActions
import analytics.AssetAmplitudeData
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.player.ui.offline.OfflinePlayerActivity
import app.norvator.tv.norvator.tvapi.details.DetailsFragment
import app.download.component
import app.download.downloadServiceIntents
import app.download.osd.DownloadBottomSheet
import app.download.osd.downloadAction
import app.download.useNetwork
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import androidx.media3.exoplayer.offline.DownloadService
import app.norvator.tv.norvator.tvapi.uncaughtDuring
import app.norvator.tv.norvator.tvapi.waitUntil
import app.res.ViewIds
import app.player.state.PlaybackState
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import player.playerController
import player.runUntil
import testing.AppStart
import testing.follow
import testing.runFor
import tvapi.TvApiStandIn

@RunWith(RobolectricTestRunner::class)
class PlayerFromStartTest {

    @get:Rule
    val app = AppStart(TvApiStandIn.loadData().apply {
        // Marks v1 downloadable in the loaded data before the rule starts the app.
        getAsJsonArray("assets").map { it.asJsonObject }.first { it["id"].asString == "v1" }.addProperty("downloadAvailable", true)
    })

    /** Starts the app and watches the channel c1 as the app does a channel chosen on a page: straight away. */
    private fun watchChannel(): Activity {
        val home = app.launch()
        AssetActions.performAction(home, ShortChannel("c1", "One"), AssetAmplitudeData(null, "Channels", 0))
        // Returns the activity started from home once it is a PlayerActivity.
        return follow(home) { it is PlayerActivity }
    }

    private fun played() = playerController().playerStateFlow.value in setOf(PlaybackState.STARTED, PlaybackState.ENDED)

    private fun Activity.press(key: Int) = onKeyDown(key, KeyEvent(KeyEvent.ACTION_DOWN, key))

    private fun playingId() = playerController().getCurrentAssetParams()?.id

    @Test
    fun channelUpZapsThroughTheBouquetAtOnce() {
        val screen = watchChannel()
        runUntil { playingId() == "c1" && played() }

        // The channel keys move straight to the neighbouring channel in the data's order, c1 then
        // c2, and back.
        screen.press(KeyEvent.KEYCODE_CHANNEL_UP)
        runUntil { playingId() == "c2" }
        screen.press(KeyEvent.KEYCODE_CHANNEL_DOWN)
        runUntil { playingId() == "c1" }
    }

    @Test
    fun withTheServerGoneAZapShowsThePlayersErrorAndTheAppStaysUp() {
        val screen = watchChannel()
        runUntil { playingId() == "c1" }
        screen.press(KeyEvent.KEYCODE_CHANNEL_UP)
        runUntil { playingId() == "c2" }
        // With the API stopped, the next zap cannot load its stream, and the test waits for the
        // player's error view.
        app.standIn.stop()

        val crashes = uncaughtDuring {
            screen.press(KeyEvent.KEYCODE_CHANNEL_UP)
            runUntil { screen.findViewById<TextView>(R.id.player_error).visibility == View.VISIBLE }
        }
        // uncaughtDuring gathers the throwables that escaped during the block, and none may
        // escape.
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun aRecoveredStreamLoadsOnce() {
        watchChannel()
        runUntil { played() }
        val player = playerController().getPlayer()
        var loads = 0
        // Counted only from after the first play, so only reloads caused by the error below add to
        // loads.
        player.addListener(object : Player.Listener {
            override fun onTimelineChanged(timeline: Timeline, reason: Int) {
                if (reason == Player.TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED) loads++
            }
        })
        val stream = ExApplication.appComponent().mediaUrlStateFlow.value

        playerController().onPlayerError(
            ExoPlaybackException.createForSource(DashManifestStaleException(), PlaybackException.ERROR_CODE_IO_UNSPECIFIED)
        )
        // Waits until the media state holds a new object whose URL is the one the player now
        // plays. It then lets 500 ms more pass, so that a second load would be counted.
        runUntil { ExApplication.appComponent().mediaUrlStateFlow.value.let { it !== stream && "${player.currentMediaItem?.localConfiguration?.uri}" == it?.mediaUrl?.url } }
        runFor(500)
        assertEquals(1, loads)
    }

    @Test
    fun withTheServerStoppedAfterADownloadCompletedWatchPlaysTheDownload() {
        useNetwork(NetworkCapabilities.TRANSPORT_WIFI)
        val home = app.launch() as FragmentActivity
        // The buttons are found by their labels, so both actions get a translation.
        component.getUserPreferences().setTranslations(mapOf("sg.ui.action.download" to "Download", "sg.ui.action.watch" to "Watch"))
        DetailsFragment.show(home, ShortVod("v1", "The Long Road", downloadAvailable = true), false)
        waitUntil { home.supportFragmentManager.findFragmentById(android.R.id.content) is DetailsFragment }
        val page = home.supportFragmentManager.findFragmentById(android.R.id.content) as DetailsFragment
        page.downloadAction("Download").performClick()
        waitUntil { downloadServiceIntents().isNotEmpty() }
        // The app's download manager runs the request as its service hands it on.
        component.downloadToGo.downloadManager.apply {
            addDownload(downloadServiceIntents().single().getParcelableExtra(DownloadService.KEY_DOWNLOAD_REQUEST)!!)
            resumeDownloads()
        }
        val watch = page.downloadAction("Watch")
        // With the API stopped, the watch path can rely only on the downloaded copy.
        app.standIn.stop()

        watch.performClick()
        // Watch opens a DownloadBottomSheet among the page's child fragments, and its primary
        // button starts the offline player.
        waitUntil { (page.childFragmentManager.fragments.firstOrNull() as? DownloadBottomSheet)?.view != null }
        (page.childFragmentManager.fragments.first() as DownloadBottomSheet).requireView().findViewById<View>(ViewIds.osdPrimaryButton).performClick()
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(OfflinePlayerActivity::class.java.name, opened.component?.className)
        val screen = Robolectric.buildActivity(OfflinePlayerActivity::class.java, opened).setup()
        runUntil { played() }
        // After pause and stop, exactly one download playback session must be stored, and it must
        // be for v1.
        screen.pause().stop()
        assertEquals("v1", component.getUserPreferences().getDownloadPlaybackSessions().single().assetId)
    }
}
