/*
 * Covers what the controller does around one stream: where playback starts, how a URL that can't
 * be opened is reported, expert mode's second player, the stop marker and credits cue, player size
 * and recreation, channel zapping and DASH thumbnails. Streams are silent WAV files from
 * silentStream or an MPD written to the temporary folder, started through play or playStarted.
 * Loading happens on the player's own threads, so runUntil drives the looper until the asserted
 * state is reached.
 */
package player

import android.os.Looper
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.model.tvapi.AssetCuePoints
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MSQAssetParams
import app.player.state.PlaybackState
import java.io.File
import kotlinx.coroutines.runBlocking
import navigation.Direction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.TvApiServer
import testing.loggedIn
import ui.PlayerMode
import ui.PlayerSize

@RunWith(RobolectricTestRunner::class)
class PlayerControllerTest {

    @get:Rule
    val tvApi = TvApiServer()

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * The asset in every play call; its id matches the stop marker's id in the first test.
     */
    private val film = ShortVod("vod-1", "Film")
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = loggedIn()

    @Test
    fun playsTheServersStreamPausedFromItsStopMarkerOrTheGivenPosition() {
        // The play answer carries a stop marker at 5000 of 24000 ms for vod-1, plus a stats blob.
        val stream = mediaUrl(
            silentStream(folder.root, 24), ""","marker":{"id":"vod-1","position":5000,"duration":24000},"statsBlob":"blob-1""""
        )
        val controller = playerController().playStarted(film, stream)
        // Playback starts at the marker, within 20 ms, and stays paused because playStarted passes
        // isPaused as true.
        assertEquals(5000.0, controller.getProgress().toDouble(), 20.0)
        assertFalse(controller.getPlayer().playWhenReady)
        // The asset params pair the asset's id and title with the play answer's stats blob.
        assertEquals(MSQAssetParams("vod-1", "Film", "blob-1"), controller.getCurrentAssetParams())

        // A given initialPosition of 7000 wins over the marker's 5000; the check allows 20 ms
        // either way.
        controller.play(app, AssetMediaUrl(stream, film, isPaused = true, initialPosition = 7000), noAds, null, null, null)
        runUntil { controller.playerStateFlow.value == PlaybackState.STARTED && controller.getProgress() in 6980L..7020L }
    }

    @Test
    fun aStreamNoSessionCanOpenShowsError814AndIsNotPrepared() {
        val controller = playerController()
        // film.wav is a bare name that no session can open, so error 814 is shown and the player
        // gets no media item.
        controller.play(app, AssetMediaUrl(mediaUrl("film.wav"), film), noAds, null, null, null)
        shadowOf(Looper.getMainLooper()).idle()

        val error = controller.playerErrorsStateFlow.value
        assertEquals("814", error.errorCode)
        assertEquals("sg.ui.error.something.wrong", error.messageKey)
        assertEquals(0, controller.getPlayer().mediaItemCount)
    }

    @Test
    fun expertModePlaysAtOnceOnTheSecondPlayer() {
        val controller = playerController()
        val stream = mediaUrl(silentStream(folder.root, 24))
        // Even with isPaused true, expert mode plays the second player, while the main player gets
        // no media and stays IDLE.
        controller.play(app, AssetMediaUrl(stream, film, isExpertMode = true, isPaused = true), noAds, null, null, null)

        runUntil { controller.expertModePlayerStateFlow.value == PlaybackState.STARTED }
        assertTrue(controller.getExpertModePlayer().playWhenReady)
        assertEquals(0, controller.getPlayer().mediaItemCount)
        assertEquals(PlaybackState.IDLE, controller.playerStateFlow.value)
    }

    @Test
    fun theStopMarkerFollowsTheSeeksAndCountsTheCreditsAsWatched() {
        // Sets the user's cue points before playback starts.
        ExApplication.appComponent().getUserPreferences().assetCuePoints = AssetCuePoints(mapOf("vod" to 3L))
        // A credits event from 20 to 24 in the event timeline of the 24 s stream.
        val credits = ""","eventTimeline":{"events":[{"id":"c","type":"credits","start":20,"end":24}]}"""
        val controller = playerController().playStarted(film, mediaUrl(silentStream(folder.root, 24), credits))

        // Each seek moves the stop marker's position. A seek before the credits leaves it
        // unfinished, and a seek into them at 21000 marks it finished and records film's credits
        // cue at that position.
        controller.seekTo(10000)
        assertEquals(10000L, controller.getStopMarker()?.position)
        assertEquals(false, controller.getStopMarker()?.finished)
        controller.seekTo(21000)
        assertEquals(true, controller.getStopMarker()?.finished)
        assertEquals(21000, controller.getCreditsCue(film)?.position)
    }

    @Test
    fun sizeMutesTheSmallPlayerAndLimitsAndRecreationApply() {
        val controller = playerController()
        // The small size mutes the player and the large size restores full volume.
        controller.setPlayerSize(PlayerMode.NORMAL, PlayerSize.SMALL)
        assertEquals(0f, controller.getPlayer().volume, 0f)
        controller.setPlayerSize(PlayerMode.NORMAL, PlayerSize.LARGE)
        assertEquals(1f, controller.getPlayer().volume, 0f)
        controller.setMaxVideoBitrate(800_000)
        assertEquals(800_000, controller.getPlayer().trackSelectionParameters.maxVideoBitrate)

        val old = controller.getPlayer()
        // Recreation replaces the main player, and getPlayerData for each mode must then return
        // the current players.
        controller.recreatePlayer()
        assertNotSame(old, controller.getPlayer())
        assertSame(controller.getPlayer(), controller.getPlayerData(PlayerMode.NORMAL).player)
        assertSame(controller.getExpertModePlayer(), controller.getPlayerData(PlayerMode.EXPERT).player)
    }

    @Test
    fun zappingMovesAlongTheBouquetAndWrapsRound() = runBlocking {
        // Three channels in order. From ch-1, RIGHT goes to ch-2, LEFT wraps round to ch-3, and UP
        // is not a zapping direction, so it gives null.
        ExApplication.appComponent().bouquetController.setChannels(
            listOf(ShortChannel("ch-1", "One"), ShortChannel("ch-2", "Two"), ShortChannel("ch-3", "Three"))
        )
        val controller = playerController()
        assertEquals("ch-2", controller.switchChannel("ch-1", Direction.RIGHT)?.id)
        assertEquals("ch-3", controller.switchChannel("ch-1", Direction.LEFT)?.id)
        assertNull(controller.switchChannel("ch-1", Direction.UP))
    }

    @Test
    fun thumbnailsComeFromTheTileOfTheDashManifestAtThePosition() {
        // A static 60 s MPD with one image adaptation set: one tile every 10 s, numbered from 1,
        // each a 5x4 grid. ${'$'} writes a literal dollar sign, so the template reads $Number$.
        val mpd = File(folder.root, "film.mpd").apply {
            writeText(
                """<MPD xmlns="urn:mpeg:dash:schema:mpd:2011" type="static" mediaPresentationDuration="PT60S" minBufferTime="PT2S">
                <Period id="0" start="PT0S"><AdaptationSet id="1" contentType="image" mimeType="image/jpeg">
                <SegmentTemplate media="tile_${'$'}Number${'$'}.jpg" duration="10" startNumber="1"/>
                <Representation id="t" bandwidth="1000" width="640" height="360">
                <EssentialProperty schemeIdUri="http://dashif.org/guidelines/thumbnail_tile" value="5x4"/>
                </Representation></AdaptationSet></Period></MPD>"""
            )
        }
        val controller = playerController()
        // The play answer's media type is switched from mp4 to dash, so the file is loaded as a
        // manifest.
        val manifest = mediaUrl(mpd.toURI().toString()).copy(mediaType = "dash")
        controller.play(app, AssetMediaUrl(manifest, film, isPaused = true), noAds, null, null, null)
        // Thumbnails are looked up in the manifest, so the test waits until the player has one.
        runUntil { controller.getPlayer().currentManifest != null }

        // 15000 ms falls in the second 10 s segment, hence tile_2.jpg; 70000 is past the 60 s
        // presentation, so it gives null.
        val thumbnail = controller.getThumbnailDescription(15000)
        assertTrue(thumbnail?.uri.toString().endsWith("/tile_2.jpg"))
        assertEquals(5, thumbnail?.tileCountHorizontal)
        assertNull(controller.getThumbnailDescription(70000))
    }
}
