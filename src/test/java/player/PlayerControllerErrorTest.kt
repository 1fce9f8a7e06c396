/*
 * Drives PlayerController.onPlayerError with hand-built ExoPlaybackExceptions, then reads the
 * recovery reason from recoveryStateFlow and the shown message from playerErrorsStateFlow. Each
 * test follows the same pattern. The first error of a kind picks a RecoverReason and leaves the
 * message empty, and the same error again with nothing between is shown as the stream problem
 * message. Some recoveries also narrow the player's track selection, so the tests read
 * trackSelectionParameters afterwards. The DRM cases first feed onTracksChanged with videoTracks,
 * so the controller has formats to choose a lower one from.
 */
package player

import android.media.MediaCodec
import android.media.MediaDrm
import android.net.Uri
import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.DrmInitData
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.TrackGroup
import androidx.media3.common.Tracks
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.dash.DashManifestStaleException
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.drm.DummyExoMediaDrm
import androidx.media3.exoplayer.drm.ExoMediaDrm
import androidx.media3.exoplayer.drm.MediaDrmCallbackException
import androidx.media3.exoplayer.source.BehindLiveWindowException
import androidx.media3.exoplayer.source.MergingMediaSource
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.model.tvapi.ShortVod
import exo.AppTrackSelector
import java.io.IOException
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import player.CastPlayer.RecoverReason
import testing.TvApiServer
import testing.loggedIn

/**
 * Which player errors the controller recovers from, and how, and which it shows. The app's
 * clock (getNow) follows the looper's, so a stream's URL expires without waiting.
 */
@Config(instrumentedPackages = ["app.norvator.tv.norvator.model.tvapi.ClockKt"])
@RunWith(RobolectricTestRunner::class)
class PlayerControllerErrorTest {

    /**
     * Answers the TV API requests the controller makes; the DRM test also plays a file from this
     * server's url.
     */
    @get:Rule
    val tvApi = TvApiServer()

    /**
     * Runs loggedIn before each test, ahead of any playerController call.
     */
    @Before
    fun setUp() = loggedIn()

    /**
     * hd is 1920 wide, so 1920 * 9 / 16 = 1080 high, with an average of 1,920,000 bit/s; sd is 960
     * wide, 540 high and 960,000 bit/s. Their key ids return in the key status test, where hd's is
     * refused and sd's is usable.
     */
    private val hd = video(1920, byteArrayOf(0x11, 0x22))
    private val sd = video(960, byteArrayOf(0x33, 0x44))
    /**
     * One track group holding both formats, both reported as handled, with hd selected and sd not.
     */
    private val videoTracks = Tracks(
        listOf(Tracks.Group(TrackGroup(hd, sd), true, intArrayOf(C.FORMAT_HANDLED, C.FORMAT_HANDLED), booleanArrayOf(true, false)))
    )

    /**
     * The height is width * 9 / 16 and the average bitrate is width * 1000. The DRM init data
     * carries one common PSSH scheme entry whose data ends with keyId, and the key status test
     * shows that id alone decides which format is excluded.
     */
    private fun video(width: Int, keyId: ByteArray) = Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H264)
        .setWidth(width).setHeight(width * 9 / 16).setAverageBitrate(width * 1000)
        .setDrmInitData(DrmInitData(DrmInitData.SchemeData(C.COMMON_PSSH_UUID, MimeTypes.VIDEO_MP4, byteArrayOf(0, 1) + keyId)))
        .build()

    /**
     * Wraps cause as a source error. The code defaults to ERROR_CODE_IO_UNSPECIFIED; the DRM and
     * behind-live-window cases pass their own.
     */
    private fun source(cause: IOException, code: Int = PlaybackException.ERROR_CODE_IO_UNSPECIFIED) =
        ExoPlaybackException.createForSource(cause, code)

    /**
     * A renderer error at renderer index 0 with no format, support reported as handled, not marked
     * recoverable, and decoding failed as its code; only cause varies between tests.
     */
    private fun renderer(cause: Exception) = ExoPlaybackException.createForRenderer(
        cause, "renderer", 0, null, C.FORMAT_HANDLED, false, PlaybackException.ERROR_CODE_DECODING_FAILED
    )

    /**
     * A DRM session failure caused by an IllegalStateException, with the DRM system error code on
     * both the session exception and the source error.
     */
    private val drmError = source(DrmSession.DrmSessionException(IllegalStateException(), PlaybackException.ERROR_CODE_DRM_SYSTEM_ERROR), PlaybackException.ERROR_CODE_DRM_SYSTEM_ERROR)

    /**
     * NONE when the last error got no recovery, as the DRM test asserts.
     */
    private fun PlayerController.reason() = recoveryStateFlow.value
    /**
     * Empty while no error is shown, otherwise the shown error's message key.
     */
    private fun PlayerController.shownMessage() = playerErrorsStateFlow.value.messageKey

    @Test
    fun aMissingCryptoKeyCapsTheVideoOnceThenTheErrorIsShown() {
        val controller = playerController()
        val error = renderer(MediaCodec.CryptoException(0, "Crypto key not available"))

        // The first crypto key error recovers by capping the video size at 480 by 272 and shows no
        // message.
        controller.onPlayerError(error)
        assertEquals(RecoverReason.CRYPTO_KEY_NOT_AVAILABLE, controller.reason())
        assertEquals(480, controller.getPlayer().trackSelectionParameters.maxVideoWidth)
        assertEquals(272, controller.getPlayer().trackSelectionParameters.maxVideoHeight)
        assertEquals("", controller.shownMessage())
        // The same error again, with no other error between, is shown instead of being recovered a
        // second time.
        controller.onPlayerError(error)
        assertEquals("sg.ui.error.player.stream_problem", controller.shownMessage())
    }

    @Test
    fun aDrmErrorLowersTheResolutionOnlyBeforeTheStreamStartsAndItsUrlExpires() {
        val controller = playerController()
        // The play answer's drm block carries refreshAfter 2. The 3 s of looper time idled below
        // runs past it on the app's clock.
        val stream = mediaUrl(tvApi.url + "media/film.mp4", ""","drm":{"refreshAfter":2}""")
        controller.play(RuntimeEnvironment.getApplication(), AssetMediaUrl(stream, ShortVod("vod-1", "Film")), noAds, null, null, null)
        // Lets the main looper handle the play request before the tracks arrive.
        shadowOf(Looper.getMainLooper()).idle()
        controller.onTracksChanged(videoTracks)

        // Before the stream has started, a DRM error picks the L3 recovery and caps the bitrate at
        // 960,000. That is sd's average, so hd's 1,920,000 no longer fits.
        controller.onPlayerError(drmError)
        assertEquals(RecoverReason.L3_SECURITY_LEVEL, controller.reason())
        assertEquals(960_000, controller.getPlayer().trackSelectionParameters.maxVideoBitrate)

        // A new player plus 3 s of looper time, and clearErrors so that the assertions below see
        // only the next error.
        controller.recreatePlayer()
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        controller.clearErrors()
        // The same DRM error now gets no recovery reason and is shown.
        controller.onPlayerError(drmError)
        assertEquals(RecoverReason.NONE, controller.reason())
        assertEquals("sg.ui.error.player.stream_problem", controller.shownMessage())
    }

    @Test
    fun sourceErrorsRecoverEachInTheirWayAndOnlyOnceInARow() {
        val controller = playerController()
        // Each error here differs in kind from the one before it, so each is recovered with its
        // own reason: first a period count mismatch while merging sources, then falling behind the
        // live window.
        controller.onPlayerError(source(MergingMediaSource.IllegalMergeException(MergingMediaSource.IllegalMergeException.REASON_PERIOD_COUNT_MISMATCH)))
        assertEquals(RecoverReason.PERIOD_COUNT_MISMATCH, controller.reason())
        controller.onPlayerError(source(BehindLiveWindowException(), PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW))
        assertEquals(RecoverReason.BEHIND_LIVE_WINDOW_SILENT, controller.reason())

        // A 403 answer to the licence request, wrapped as a MediaDrmCallbackException inside a DRM
        // session error with the licence acquisition code. The assertion below expects
        // BEHIND_LIVE_WINDOW_FOR_TOO_LONG for it.
        val refused = HttpDataSource.InvalidResponseCodeException(403, "Forbidden", null, emptyMap(), DataSpec(Uri.EMPTY), ByteArray(0))
        val licence = MediaDrmCallbackException(DataSpec(Uri.EMPTY), Uri.EMPTY, emptyMap(), 0, refused)
        val code = PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED
        controller.onPlayerError(source(DrmSession.DrmSessionException(licence, code), code))
        assertEquals(RecoverReason.BEHIND_LIVE_WINDOW_FOR_TOO_LONG, controller.reason())

        // A stale DASH manifest is recovered silently, but a second one in a row is shown with
        // error code 800.
        controller.onPlayerError(source(DashManifestStaleException()))
        assertEquals(RecoverReason.DASH_MANIFEST_STALE, controller.reason())
        assertEquals("", controller.shownMessage())
        controller.onPlayerError(source(DashManifestStaleException()))
        assertEquals("sg.ui.error.player.stream_problem", controller.shownMessage())
        assertEquals("800", controller.playerErrorsStateFlow.value.errorCode)
    }

    @Test
    fun aRendererErrorRightAfterAPinIsRecoveredOnce() {
        val controller = playerController()
        // Marks playback as continuing from a PIN result, the state in which a renderer error is
        // recovered.
        controller.setContinueFromPinResult(true)

        // The recovery clears the PIN flag, so the second renderer error below is shown instead.
        controller.onPlayerError(renderer(IllegalStateException()))
        assertEquals(RecoverReason.MEDIA_CODEC_VIDEO_DECODER_EXCEPTION, controller.reason())
        assertFalse(controller.isContinueFromPinResult())
        controller.onPlayerError(renderer(IllegalStateException()))
        assertEquals("sg.ui.error.player.stream_problem", controller.shownMessage())
    }

    @Test
    fun keysThatMayNotBeOutputExcludeTheVideoFormatsTheyProtect() {
        val controller = playerController()
        controller.onTracksChanged(videoTracks)
        // The listener is a private field, read by reflection, so renaming it breaks this test.
        val keyStatusListener = PlayerController::class.java.getDeclaredField("onKeyStatusListener")
            .apply { isAccessible = true }.get(controller) as ExoMediaDrm.OnKeyStatusChangeListener

        // Reports hd's key id as not allowed for output and sd's as usable; the final false says
        // no new usable key arrived.
        keyStatusListener.onKeyStatusChange(
            DummyExoMediaDrm(), ByteArray(0), listOf(
                ExoMediaDrm.KeyStatus(MediaDrm.KeyStatus.STATUS_OUTPUT_NOT_ALLOWED, byteArrayOf(0x11, 0x22)),
                ExoMediaDrm.KeyStatus(MediaDrm.KeyStatus.STATUS_USABLE, byteArrayOf(0x33, 0x44))
            ), false
        )
        // The controller installs a format filter on its AppTrackSelector that excludes hd, whose
        // key was refused, and keeps sd.
        val filter = (controller.getPlayer().trackSelector as AppTrackSelector).formatFilter!!
        assertTrue(filter.isExcluded(hd))
        assertFalse(filter.isExcluded(sd))
    }
}
