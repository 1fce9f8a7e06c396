/*
 * Holds at most one StreamingSession: starting a session stops the previous one and attaches the
 * new one to the player. URL requests go through the given session or the held one. The stored
 * breaks convert positions between stream and content in both directions. stopSession drops the
 * session and the breaks, and endSession also forgets the statistics id; the PiP, id and progress
 * setters only store their values.
 */
package app.playback

import ads.AdsManager
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSourceEventListener
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.model.player.SmartLibError
import tv.broadpeak.smartlib.session.streaming.StreamingSession

/**
 * The streaming-analytics session (SmartLib) of the playing stream: it may hand out another URL
 * for the stream, and with server-side ads it maps positions between the stream and its content.
 */
class PlaybackStatistics {

    /**
     * An ad break of the stream, in stream positions (ms).
     */
    class Break(val start: Long, val end: Long)

    /**
     * url is null whenever error is set.
     */
    class SmartLibUrl(val url: String?, val error: SmartLibError?)

    private var session: StreamingSession? = null
    private var statisticsId: String? = null
    private var isPipEnabled = false
    private var progress: Long = 0
    private var livePosition: Long? = null

    /**
     * The ad breaks of the stream; null while the session reports none.
     */
    var breaks: List<Break>? = null
        private set

    fun startStreamingSession(player: ExoPlayer, assetMediaUrl: AssetMediaUrl, adsCallback: AdsManager.AdsCallback): StreamingSession? {
        // Stops any earlier session first, so only one is ever held.
        stopSession()
        return StreamingSession().also {
            it.attachPlayer(player)
            session = it
        }
    }

    /**
     * The session listener for the main player's media source, or null without one.
     */
    fun createSessionListener(player: ExoPlayer, assetMediaUrl: AssetMediaUrl, adsCallback: AdsManager.AdsCallback): MediaSourceEventListener? =
        startStreamingSession(player, assetMediaUrl, adsCallback)?.listener as? MediaSourceEventListener

    /**
     * The URL to play: the session's, or the given one without a session.
     */
    fun getSmartLibUrl(url: String, streamingSession: StreamingSession?): SmartLibUrl {
        // A passed session is used before the held one; with neither, the given URL comes back
        // unchanged and with no error.
        val result = (streamingSession ?: session)?.getURL(url) ?: return SmartLibUrl(url, null)
        // Any error code from the session becomes a SmartLibError.
        val error = result.errorCode?.let { SmartLibError(it, null) }
        // With an error the URL is dropped, so the caller gets null along with the error.
        return SmartLibUrl(result.url.takeIf { error == null }, error)
    }

    /**
     * A content position as a stream position: every ad break before it is added.
     */
    fun toPlayerPosition(position: Long): Long {
        var playerPosition = position
        // Breaks are walked in start order, and each shift counts for the next test: content 10000
        // with breaks 5000–8000 and 12000–14000 becomes 13000, and then 15000, because 12000 now
        // lies before it.
        breaks.orEmpty().sortedBy { it.start }.forEach { adBreak ->
            if (adBreak.start <= playerPosition) playerPosition += adBreak.end - adBreak.start
        }
        return playerPosition
    }

    /**
     * A stream position as a content position: the ad breaks before it are taken out. Inside a
     * break the position is the break's start, or its end with afterBreak.
     */
    fun toContentPosition(position: Long, afterBreak: Boolean): Long {
        // Order doesn't matter here, since every break is tested against the same stream position.
        var removed = 0L
        breaks.orEmpty().forEach { adBreak ->
            when {
                // A break that ends at or before the position is removed whole.
                position >= adBreak.end -> removed += adBreak.end - adBreak.start
                // With a single 5000–8000 break, stream 6000 removes 1000 and gives content 5000,
                // the break's start.
                position > adBreak.start -> removed += if (afterBreak) adBreak.end - adBreak.start else position - adBreak.start
            }
        }
        // The result is never below 0.
        return (position - removed).coerceAtLeast(0)
    }

    fun setPipEnabled(isEnabled: Boolean) {
        isPipEnabled = isEnabled
    }

    fun setStatisticsId(id: String?) {
        statisticsId = id
    }

    fun updateProgress(progress: Long, livePosition: Long?) {
        this.progress = progress
        this.livePosition = livePosition
    }

    fun stopSession() {
        // The session is stopped before its reference is dropped, and the breaks are reset with
        // it.
        session?.stopStreamingSession()
        session = null
        breaks = null
    }

    fun endSession() {
        stopSession()
        // Unlike stopSession, this also forgets the statistics id until setStatisticsId is called
        // again.
        statisticsId = null
    }
}
