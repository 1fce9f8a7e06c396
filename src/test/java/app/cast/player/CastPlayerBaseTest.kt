/*
 * Tests the shared logic of the mirror player through a subclass whose device-facing members do
 * nothing, except that seeks are recorded and pause toggles call back at once. It covers relative
 * seeking from the last progress or from a live programme's start, and the delayed hand-over of an
 * asset with the member's stored tracks. It also covers resolving a cast asset and its channel
 * from the test server, and forwarding the toggle callback. The player takes its scope, handlers,
 * repositories and preferences from the application component, so preferences set in a test are
 * the ones it reads.
 */
package app.cast.player

import accessibility.AccessibilityHelper
import android.os.Looper
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ds.models.stream.PlayerTypes
import app.norvator.tv.norvator.model.common.OSDData
import app.norvator.tv.norvator.model.player.EventTimelineCue
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.player.TrackPerMemberData
import app.norvator.tv.norvator.model.tvapi.CastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.StreamType
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MSQAssetParams
import app.norvator.tv.norvator.model.tvapi.now
import app.norvator.tv.norvator.model.tvapi.response.GenericErrorResponse
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import playback.MirrorPlayer
import player.PlayerData
import playerdata.PlayerAssetData
import testing.TvApiServer
import testing.loggedIn
import tracks.MediaTrack
import ui.PlayerMode
import ui.PlayerSize

@RunWith(RobolectricTestRunner::class)
class CastPlayerBaseTest {

    @get:Rule
    val tvApi = TvApiServer()

    /**
     * A getter, so every use reads the component current at that moment instead of one captured
     * when the test instance was built.
     */
    private val component get() = ExApplication.appComponent()

    @Test
    fun seekByMovesOnFromTheProgressOrForAProgrammeOnAirFromItsStart() {
        val player = RecordingMirrorPlayer()
        // From 10 000 ms, a +5 000 step is sent to the device as 15 000.
        player.lastProgress = 10_000
        player.seekRelative(5_000)
        assertEquals(15_000L, player.seeks.last())

        // For a programme on air, the step counts from the time since its start: 60 000 − 10 000 ≈
        // 50 000 ms in, not lastProgress − 10 000 = 0.
        val programme = ShortEpg("epg-1", "News", startTime = now - 60_000, endTime = now + 60_000)
        player.currentlyPlayingAsset = CastAsset(programme, null, null, StreamType.LIVE_TV, null)
        player.seekRelative(-10_000)
        assertEquals(now - programme.startTime - 10_000, player.seeks.last())
    }

    @Test
    fun startPlaybackHandsTheAssetOverAfterTheCastDelayWithTheStoredTracks() {
        val prefs = component.getUserPreferences()
        // The stored French audio for member-1 is what the hand-over carries, even though
        // playAsset itself is given English for the same member.
        prefs.selectedId = "member-1"
        prefs.preferredUserAudio = listOf(TrackPerMemberData("member-1", "fr"))
        val player = RecordingMirrorPlayer()
        val handed = mutableListOf<PlayerAssetData>()
        // Every emission of playerAssetData is appended to handed; the main looper is idled before
        // playAsset so anything the launch posted there has run.
        component.applicationScope.launch { player.playerAssetData.collect { handed += it } }
        shadowOf(Looper.getMainLooper()).idle()

        runBlocking {
            player.playAsset(
                RuntimeEnvironment.getApplication(), ShortVod("vod-1", "Film"), null, false, PlayerStartingPoint.USER, null,
                false, null, null, TrackPerMemberData("member-1", "en"), null, null, null
            )
        }
        // The hand-over waits on a delay: nothing by 1 400 ms, exactly one asset by 1 600 ms.
        ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS)
        assertTrue(handed.isEmpty())
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        assertEquals("fr", handed.single().preferredAudio?.trackLanguage)
    }

    @Test
    fun aCastAssetIsTheProgrammeWithItsChannel() = runBlocking {
        loggedIn()
        // The programme's channelId points at ch-1, whose own answer supplies the channel.
        tvApi.answer("GET", "assets/epg-1", """{"id":"epg-1","type":"epg","title":"News","channelId":"ch-1","start":1000,"end":2000}""")
        tvApi.answer("GET", "assets/ch-1", """{"id":"ch-1","type":"channel","title":"One"}""")
        val player = RecordingMirrorPlayer()

        // The playlist id passes through unchanged; an id the server has no answer for resolves to
        // null.
        val cast = player.resolveCastAsset("epg-1", null, "playlist-1")
        assertEquals("epg-1", cast?.asset?.id)
        assertEquals("ch-1", cast?.channel?.id)
        assertEquals("playlist-1", cast?.playlist)
        assertNull(player.resolveCastAsset("missing", null, null))
    }

    @Test
    fun togglingPlayPauseHandsTheCallersFollowUpToTheDevice() {
        var followedUp = false
        // togglePause below runs its callback straight away, so followedUp turns true once
        // togglePlayPause has passed the callback on.
        RecordingMirrorPlayer().togglePlayPause { followedUp = true }
        assertTrue(followedUp)
    }

    /** A mirror player whose receiving device only records the seeks it is asked for, and toggles at once. */
    private inner class RecordingMirrorPlayer : MirrorPlayer(
        component.applicationScope, component.mirrorHandler, component.assetTransaction, component.castDevicesRepository,
        component.getUserPreferences()
    ) {
        /**
         * Every absolute position the shared logic asks the device to seek to, in call order.
         */
        val seeks = mutableListOf<Long>()
        override fun seekToMillis(timeMills: Long) {
            seeks += timeMills
        }

        /**
         * The members from here on are no-ops or fixed values, so the shared logic runs without a
         * receiving device.
         */
        override fun selectTracks(ids: LongArray) = Unit
        override val streamId = ""
        override val streamType: StreamType? = null
        override fun runAfterResume(doAfterOnResumeController: () -> Unit) = Unit
        override fun loadTracks(setTracks: (ArrayList<MediaTrack>) -> Unit) = Unit
        override val currentAsset: CastAsset? = null
        override fun loadAsset(
            currentAsset: CastAsset, stopMarker: ShortStopMarker?, onError: (CastAsset, GenericErrorResponse) -> Unit,
            shouldPause: Boolean, pausePosition: Long?, preferredSubtitles: TrackPerMemberData?,
            preferredAudio: TrackPerMemberData?, doAfterSuccess: () -> Unit
        ) = Unit
        override fun resumeOrPause() = Unit
        override fun stopCasting() = Unit
        override fun releaseCast() = Unit
        override val remotePosition: Long? = null
        override val mediaId = ""
        override fun startCast(castAsset: CastAsset) = Unit
        override val isLive = false
        /**
         * Runs the restart callback immediately, with no device round trip.
         */
        override fun togglePause(force: Boolean, doOnRestart: () -> Unit) = doOnRestart()
        override val accessibilityHelper: AccessibilityHelper get() = component.accessibilityHelper
        override fun resetPlaybackState() = Unit
        override fun getPlayerType() = PlayerTypes.EXO2
        override fun setPlayerType(type: PlayerTypes) = Unit
        /**
         * Fails at once if shared logic asks for a local player.
         */
        override fun getPlayerData(mode: PlayerMode): PlayerData = error("no local player")
        override fun setPlayerSize(mode: PlayerMode, newPlayerSize: PlayerSize) = Unit
        override fun isPlayWhenReady() = false
        override fun isPlaying() = false
        /**
         * Reports lastProgress as the position, so a test sets the progress through that one
         * field.
         */
        override fun getCurrentPosition() = lastProgress
        override fun seekToStart() = Unit
        override fun getPositionAfterCommercial(position: Long) = position
        override fun pausePlayback() = Unit
        override fun startPlayback() = Unit
        override fun resetStopMarker() = Unit
        override fun recreatePlayer() = Unit
        override fun release() = Unit
        override fun stopTimer() = Unit
        override fun resumeTimer() = Unit
        override fun isPlayingFlow() = MutableStateFlow(false)
        override fun isTrackSelectionReady() = false
        override fun resetTrackSelection() = Unit
        override fun setStatisticsId(id: String?) = Unit
        override fun getStatisticsValue() = 0L
        override fun updateStreamProgress(streamProgress: Long) = Unit
        override fun syncStreamProgress() = Unit
        override fun setTimerEndTime(endTime: Long) = Unit
        override fun getCurrentAssetParams(): MSQAssetParams? = null
        override fun getCreditsCue(asset: ShortAsset): EventTimelineCue? = null
        override fun onPlaybackError(translatedLabel: String?, errorOSD: OSDData) = Unit
        override fun getAdjustedPosition(position: Long) = position
    }
}
