/*
 * Counts buffering spells, buffering time, seeks and pauses for one play session and keeps the
 * latest bandwidth estimate. The player feeds it as a Media3 analytics and bandwidth listener and
 * through direct calls. setAssetMediaUrl opens a session and resets the counters, and onEnded
 * closes it. Quality-report work goes to the optional PplSessionController.
 */
package statistics

import androidx.media3.common.Format
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.upstream.BandwidthMeter
import app.norvator.tv.norvator.model.common.OSDData
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.playback.PplSessionController

/**
 * The statistics of one player's session: what plays, how long it buffered, the measured
 * bandwidth, and the quality reports (PPL) when the stream has them.
 */
@UnstableApi
class ExpertModeStatsController(
    private val pplSession: PplSessionController?
) : AnalyticsListener, BandwidthMeter.EventListener {

    /**
     * Player events for the quality reports; null when this controller sends none.
     */
    val pplCallback: PplSessionController.PlayerEventListener? = pplSession?.createPlayerListener()

    private var mediaUrl: MediaUrl? = null
    /**
     * Returns 0 until setup supplies the real progress source.
     */
    private var progress: () -> Long = { 0L }
    private var asset: ShortAsset? = null
    private var sessionActive = false
    /**
     * Wall-clock start of the open buffering spell; null when no spell is open.
     */
    private var bufferingSince: Long? = null
    private var lastError: OSDData? = null
    private var lastErrorLabel: String? = null

    /**
     * setAssetMediaUrl resets these counters but not bitrateEstimate, which carries over between
     * sessions.
     */
    var bufferingCount = 0
        private set
    var bufferingMs = 0L
        private set
    var seekCount = 0
        private set
    var pauseCount = 0
        private set
    var bitrateEstimate = 0L
        private set

    fun setup(mediaUrl: MediaUrl, progress: () -> Long) {
        this.mediaUrl = mediaUrl
        this.progress = progress
    }

    /**
     * bufferingSince is left as it is, so a spell that was open before the new session still adds
     * its time when it ends.
     */
    fun setAssetMediaUrl(assetMediaUrl: AssetMediaUrl) {
        asset = assetMediaUrl.asset
        sessionActive = true
        bufferingCount = 0
        bufferingMs = 0
        seekCount = 0
        pauseCount = 0
        pplSession?.startSession(assetMediaUrl)
    }

    fun onPrepared() {
        bufferingSince = null
    }

    /**
     * Repeated calls during one spell count once, because only the first call sets the start time.
     */
    fun onBuffering(position: Long) {
        if (bufferingSince == null) {
            bufferingCount++
            bufferingSince = System.currentTimeMillis()
        }
    }

    fun onReady(position: Long, isPaused: Boolean) {
        // Worked example: buffering from 10,000 ms to 10,750 ms on the wall clock adds 750 ms.
        bufferingSince?.let { bufferingMs += System.currentTimeMillis() - it }
        bufferingSince = null
    }

    fun onEnded(position: Long) {
        // Closes any open spell first, so its time counts before the session is marked over.
        onReady(position, true)
        sessionActive = false
        pplSession?.endSession()
    }

    fun seek() {
        seekCount++
    }

    fun onPause(position: Long) {
        pauseCount++
    }

    fun onResume(position: Long) {
        // Unlike onReady, this drops an open spell without adding its time.
        bufferingSince = null
    }

    /**
     * The last bandwidth estimate, in bits per second.
     */
    fun getStatisticsValue(): Long = bitrateEstimate

    fun onPlaybackError(translatedLabel: String?, errorOSD: OSDData) {
        lastErrorLabel = translatedLabel
        lastError = errorOSD
    }

    fun isSessionActive(): Boolean = sessionActive

    /**
     * Marks the session active without resetting the counters or starting a quality-report
     * session.
     */
    fun onAssetStarted(time: Long, asset: ShortAsset) {
        this.asset = asset
        sessionActive = true
    }

    override fun onBandwidthSample(elapsedMs: Int, bytesTransferred: Long, bitrateEstimate: Long) {
        this.bitrateEstimate = bitrateEstimate
    }

    override fun onVideoInputFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        format: Format,
        decoderReuseEvaluation: DecoderReuseEvaluation?
    ) {
        // Formats whose bitrate is unknown (Format.NO_VALUE) are not reported.
        if (format.bitrate != Format.NO_VALUE) pplCallback?.onBitrateChanged(format.bitrate)
    }
}
