/*
 * Checks the periodic quality reports that playback stats post to the report URL named in a play
 * answer. setUp signs in, stores the pass token that reports must carry and answers the report
 * endpoint. nextReportedVideo drains the server's recorded requests up to one for /v1/ppl, checks
 * its fixed fields and returns the first entry of its video list. Time moves through ShadowLooper,
 * so reports driven by timers and bitrate durations fall on exact seconds. The first test plays a
 * local stream while paused; the second feeds bitrate and error events straight to a stats
 * controller's callback.
 */
package app.playback

import android.os.Looper
import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.drm.DrmSession
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.ppl.GeoBlockingPlaybackException
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import player.mediaUrl
import player.noAds
import player.playerController
import player.silentStream
import testing.TvApiServer
import testing.loggedIn

/**
 * The quality reports (PPL) of a played stream whose play answer names a report URL. The app's
 * clock (getNow) follows the looper's, so bitrate durations are exact.
 */
@Config(instrumentedPackages = ["app.norvator.tv.norvator.model.tvapi.ClockKt"])
@RunWith(RobolectricTestRunner::class)
class PplSessionControllerTest {

    @get:Rule
    val tvApi = TvApiServer()

    @get:Rule
    val folder = TemporaryFolder()

    private val film = ShortVod("vod-1", "Film")
    /**
     * Kept so that restoreZone can undo the second test's change, because TimeZone.setDefault
     * affects the whole JVM.
     */
    private val localZone = TimeZone.getDefault()
    /**
     * A getter, because tvApi.url comes from the running rule; the fragment begins with a comma so
     * it can be inserted into the JSON of the play answer.
     */
    private val canal get() = ""","myCanal":{"contentId":"c-1","epgId":"e-1","pplUrl":"${tvApi.url}ppl","pplContentType":"vod"}"""

    @Before
    fun setUp() {
        loggedIn()
        ExApplication.appComponent().getUserPreferences().passToken = "pass-1"
        tvApi.answer("POST", "ppl", """{"ServiceResponse":{"Status":"OK","NowUTC":"","OutData":null,"ErrorMessage":""}}""")
    }

    @After
    fun restoreZone() = TimeZone.setDefault(localZone)

    /** The video entry of the next report the app posted. */
    private fun nextReportedVideo(): JsonObject {
        while (true) {
            // A null from takeRequest ends the search with an AssertionError, so a missing report
            // fails the test and does not loop forever.
            val request = tvApi.takeRequest() ?: throw AssertionError("no report was posted")
            // Requests to other paths, such as the play request, are skipped.
            if (request.path != "/v1/ppl") continue
            val inData = JsonParser.parseString(request.body.readUtf8()).asJsonObject
                .getAsJsonObject("ServiceRequest").getAsJsonObject("InData")
            assertEquals("pass-1", inData["Token"].asString)
            assertEquals("71", inData["deT"].asString)
            assertTrue(inData.has("apV"))
            return inData.getAsJsonArray("viL")[0].asJsonObject
        }
    }

    @Test
    fun aPlayedStreamIsReportedWithinFortyFiveSecondsAndThenEveryFiveMinutes() {
        // The stream file is written into the temporary folder, which the rule deletes after the
        // test.
        val stream = silentStream(folder.root, 24)
        playerController().play(
            RuntimeEnvironment.getApplication(), AssetMediaUrl(mediaUrl(stream, canal), film, isPaused = true), noAds, null, null, null
        )
        // Idling once lets the play call run its posted work before the clock moves.
        shadowOf(Looper.getMainLooper()).idle()

        // The first report is due within 45 seconds and the next one 300 seconds later; each
        // nextReportedVideo call takes one of them.
        ShadowLooper.idleMainLooper(45, TimeUnit.SECONDS)
        val video = nextReportedVideo()
        // The report carries the stream URL as masterP and the content id from the canal fragment
        // as coId.
        assertEquals(stream, video["masterP"].asString)
        assertEquals("c-1", video["coId"].asString)
        assertEquals("3", video["enT"].asString)
        ShadowLooper.idleMainLooper(300, TimeUnit.SECONDS)
        nextReportedVideo()
    }

    @Test
    fun aReportPairsEachBitrateWithTheTimeItPlayedAndGivesErrorsTheirCodeAndUtcTime() {
        // A zone five hours away from UTC shows that ErrorHour is written in UTC and not in local
        // time.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"))
        val stats = ExApplication.appComponent().statsControllerProvider.createStatsController()
        stats.setAssetMediaUrl(AssetMediaUrl(mediaUrl("https://cdn.example/film.mpd", canal), film))
        val events = stats.pplCallback!!

        // Bitrate 1,000,000 plays for ten seconds of looper time before the switch, so the first
        // Stats entry pairs p "1000000" with d "10".
        events.onBitrateChanged(1_000_000)
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        events.onBitrateChanged(2_000_000)
        events.onPlayerError(GeoBlockingPlaybackException("sg.ui.error.geo", 814))
        val drm = PlaybackException.ERROR_CODE_DRM_SYSTEM_ERROR
        // The DRM failure is built as a source ExoPlaybackException that wraps a
        // DrmSessionException with the DRM system error code.
        events.onPlayerError(ExoPlaybackException.createForSource(DrmSession.DrmSessionException(IllegalStateException(), drm), drm))
        // These 35 seconds plus the earlier 10 make 45 since setup, when the first report is due.
        ShadowLooper.idleMainLooper(35, TimeUnit.SECONDS)

        val video = nextReportedVideo()
        val firstStat = video.getAsJsonArray("Stats")[0].asJsonObject
        assertEquals("1000000", firstStat["p"].asString)
        assertEquals("10", firstStat["d"].asString)
        val errors = video.getAsJsonArray("erL").map { it.asJsonObject }
        // Errors keep the order they arrived in: the geo block first, then the DRM problem.
        assertEquals(listOf("7", "A"), errors.map { it["ErrorType"].asString })
        assertEquals(listOf("GEO_BLOCKING", "DRM_PROBLEM"), errors.map { it["Value"].asString })
        val utc = SimpleDateFormat("HHmmss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        // ErrorHour holds only HHmmss in UTC, so it is compared with the current UTC time of day;
        // a gap above 86,340 seconds, a day less 60, covers times on either side of midnight.
        val secondsApart = abs(utc.parse(errors[0]["ErrorHour"].asString)!!.time - utc.parse(utc.format(Date()))!!.time) / 1000
        assertTrue(secondsApart < 60 || secondsApart > 86_340)
    }
}
