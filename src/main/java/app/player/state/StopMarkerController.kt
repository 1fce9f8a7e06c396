/*
 * Tracks one asset at a time, from startTracking to stopTracking, and writes its stop marker
 * through MarkersController. Every write passes through record, which skips when no asset is
 * tracked or progress is not positive.
 */
package app.player.state

import app.core.DeviceProfile
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import app.playback.PlaybackStatistics
import app.settings.store.UserPreferences
import controllers.MarkersController
import downloads.DownloadsDaoAccess
import kotlinx.coroutines.CoroutineScope

/**
 * Records where the playing asset is left (its stop marker), so playback can resume there.
 */
class StopMarkerController(
    private val deviceProfile: DeviceProfile,
    private val markersController: MarkersController,
    private val scope: CoroutineScope,
    private val downloadsDaoAccess: DownloadsDaoAccess,
    private val playbackStatistics: PlaybackStatistics,
    private val sharedPrefs: UserPreferences
) {
    private var asset: ShortAsset? = null
    private var duration: Long = 0
    private var creditsStart: Long? = null
    private var pausedByStopMarker = false

    /**
     * creditsStart is the time from the credits to the end, in ms: an asset left in its credits
     * counts as finished.
     */
    fun startTracking(asset: ShortAsset, progress: Long, duration: Long, creditsStart: Long?) {
        this.asset = asset
        this.duration = duration
        this.creditsStart = creditsStart
        pausedByStopMarker = false
    }

    fun stopTracking(progress: Long) {
        record(progress)
        // The marker is recorded first; once the asset is cleared, later calls do nothing or
        // return null.
        asset = null
    }

    fun isPausedByStopMarker(): Boolean = pausedByStopMarker

    /**
     * A seek back to the start clears the marker; any other seek moves it.
     */
    fun onSeek(progress: Long, userSeekBackward: Boolean) {
        val current = asset ?: return
        // The userSeekBackward flag alone decides: a backward seek removes the marker whatever
        // progress it reaches, and nothing is recorded.
        if (userSeekBackward) markersController.removeMarker(current.id) else record(progress)
    }

    fun onPause() {
        pausedByStopMarker = false
    }

    fun onPlay() {
        pausedByStopMarker = false
    }

    fun getStopMarker(progress: Long): ShortStopMarker? {
        record(progress)
        return asset?.let { markersController.getMarker(it.id) }
    }

    fun reset() {
        // The asset stays tracked, so the next record writes a marker again.
        asset?.let { markersController.removeMarker(it.id) }
        pausedByStopMarker = false
    }

    private fun record(progress: Long) {
        val current = asset ?: return
        if (progress <= 0) return
        // Worked example: duration 100,000, creditsStart 10,000 and progress 92,000 give 92,000 >=
        // 90,000, so the asset counts as finished. With creditsStart null it is finished only at
        // progress >= duration, and never when duration is 0. The stored position goes through
        // toContentPosition, while finished is judged on the raw progress.
        val finished = duration > 0 && (creditsStart ?: 0L).let { progress >= duration - it }
        markersController.setMarker(
            ShortStopMarker(current.id, playbackStatistics.toContentPosition(progress, false), duration, finished)
        )
    }
}
