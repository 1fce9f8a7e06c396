/*
 * Plays a 24 s silent stream through the controller and checks where seekTo lands under the
 * fast-forward rules, reading getProgress and the shown error code. The outcome depends on two
 * inputs the tests set. One is the strictFFWDEnabled user preference. The other is either
 * setFfIntervals with an ad break or setDisallowFastForward. seekToPosition first moves playback
 * to a point, which then serves as the furthest point that the lenient rules let a later seekTo
 * reach.
 */
package player

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.player.StreamInterval
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.getNow
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import testing.TvApiServer
import testing.loggedIn

/**
 * The fast-forward rules, on a 24 s stream whose ad break runs from 10 s to 15 s. The app's
 * clock (getNow) follows the looper's, so a debounce runs out without waiting.
 */
@Config(instrumentedPackages = ["app.norvator.tv.norvator.model.tvapi.ClockKt"])
@RunWith(RobolectricTestRunner::class)
class PlayerControllerSeekTest {

    @get:Rule
    val tvApi = TvApiServer()

    /**
     * Holds the generated WAV files; they are deleted after each test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Stream from 0 to 10000 ms, commercials from 10000 to 15000, then stream from 15000 to 24000,
     * matching the 24 s file.
     */
    private val intervals = listOf(
        StreamInterval("stream", 0, 10000), StreamInterval("commercials", 10000, 15000), StreamInterval("stream", 15000, 24000)
    )

    @Before
    fun setUp() = loggedIn()

    /**
     * Sets the preference before building the controller, then starts playback paused. fields is
     * added to the play answer, as the SSAI test does.
     */
    private fun started(strict: Boolean, fields: String = ""): PlayerController {
        ExApplication.appComponent().getUserPreferences().strictFFWDEnabled = strict
        return playerController().playStarted(ShortVod("vod-1", "Film"), mediaUrl(silentStream(folder.root, 24), fields))
    }

    private fun PlayerController.shownCode() = playerErrorsStateFlow.value.errorCode

    @Test
    fun strictModeStopsAtTheAdBreakAndBlocksSeeksInsideIt() {
        val controller = started(strict = true).apply { setFfIntervals(intervals) }

        // In strict mode a seek to 12000, inside the break, stops at its start (10000) with code
        // 937, and a seek to 20000, beyond the break, is held there too.
        controller.seekTo(12000)
        assertEquals(10000L, controller.getProgress())
        assertEquals("937", controller.shownCode())
        controller.seekTo(20000)
        assertEquals(10000L, controller.getProgress())
        // From inside the break, the position after the commercial is the break's end, 15000;
        // outside any break the position comes back unchanged.
        assertEquals(15000L, controller.getPositionAfterCommercial(12000))
        assertEquals(5000L, controller.getPositionAfterCommercial(5000))
    }

    @Test
    fun lenientModeStopsAtTheAdBreakButAllowsSeeksUpToTheFurthestPoint() {
        val controller = started(strict = false).apply { setFfIntervals(intervals) }

        // Lenient mode also stops at the break's start first.
        controller.seekTo(20000)
        assertEquals(10000L, controller.getProgress())
        assertEquals("937", controller.shownCode())
        // Once 20000 has been reached, a seek back to 2000 and then forward to 18000 lands at
        // 18000, past the break but short of the furthest point.
        controller.seekToPosition(20000)
        controller.seekTo(2000)
        controller.seekTo(18000)
        assertEquals(18000L, controller.getProgress())
    }

    @Test
    fun withoutFastForwardStrictModeBlocksAndLenientModeStopsAtTheFurthestPoint() {
        val strict = started(strict = true).apply { setDisallowFastForward(true) }
        // From 0, with fast forward disallowed, strict mode refuses a forward seek to 5000 and
        // shows code 936.
        strict.seekTo(5000)
        assertEquals(0L, strict.getProgress())
        assertEquals("936", strict.shownCode())

        // Switched to lenient on the same controller: after reaching 6000 and going back to 1000,
        // a seek to 8000 is cut to 6000, the furthest point.
        ExApplication.appComponent().getUserPreferences().strictFFWDEnabled = false
        strict.seekToPosition(6000)
        strict.seekTo(1000)
        strict.seekTo(8000)
        assertEquals(6000L, strict.getProgress())
    }

    @Test
    fun aSeekMessageShowsAtMostOnceInFiveSeconds() {
        val controller = started(strict = true).apply { setDisallowFastForward(true) }
        controller.seekTo(5000)
        // Clears the first refused seek's message, so the next assertion shows whether another one
        // appears.
        controller.clearErrors()

        // Within five seconds of looper time, the same refused seek shows no message.
        controller.seekTo(5000)
        assertEquals("", controller.playerErrorsStateFlow.value.messageKey)
        // After 5 s the message shows again, with the channel seek key.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        controller.seekTo(5000)
        assertEquals("sg.ui.player.seek.channel", controller.playerErrorsStateFlow.value.messageKey)
    }

    @Test
    fun aProgrammeOnAirCannotBeSeekedPastNow() {
        ExApplication.appComponent().getUserPreferences().strictFFWDEnabled = false
        // The programme started 12 s before now and ends an hour later, so it is on air.
        val programme = ShortEpg("epg-1", "News", startTime = getNow() - 12000, endTime = getNow() + 3_600_000)
        val controller = playerController().playStarted(programme, mediaUrl(silentStream(folder.root, 24)))

        // How far the programme has run at this moment, about 12000 ms; the seek to 20000 is cut
        // to that.
        val onAir = getNow() - programme.startTime
        controller.seekTo(20000)
        assertEquals(onAir, controller.getProgress())
    }

    @Test
    fun aBackwardSeekIntoAnAdBreakOfAnSsaiStreamLandsAtItsStart() {
        // fields marks the stream as SSAI.
        val controller = started(strict = false, ""","ssai":true""").apply { setFfIntervals(intervals) }
        controller.seekToPosition(20000)

        // A backward seek from 20000 into the break lands at its start, 10000, and a further seek
        // back to 2000 from there still stays at 10000.
        controller.seekTo(12000)
        assertEquals(10000L, controller.getProgress())
        controller.seekTo(2000)
        assertEquals(10000L, controller.getProgress())
    }
}
