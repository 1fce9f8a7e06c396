/*
 * Writes player events to logcat under one tag. State changes go at debug level, player errors at
 * error level with the exception, and media-source load errors at warning level with the URI. The
 * class implements three listener interfaces, so it has to be registered with each source that
 * reports them. The callbacks it doesn't override keep the interfaces' empty defaults.
 */
package app.norvator.tv.norvator.playback.exo2

import android.util.Log
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MediaSourceEventListener
import java.io.IOException

/**
 * Logs what a player does: its states and errors, and the loads of its media sources.
 */
@UnstableApi
class ExoEventLogger : Player.Listener, AnalyticsListener, MediaSourceEventListener {

    override fun onPlaybackStateChanged(playbackState: Int) {
        // The state is logged as its raw Player.STATE_* number, such as 3 for STATE_READY.
        Log.d(TAG, "state $playbackState")
    }

    override fun onPlayerError(error: PlaybackException) {
        // errorCodeName gives the readable name of the error code, and passing the error logs its
        // stack trace too.
        Log.e(TAG, "error ${error.errorCodeName}", error)
    }

    override fun onLoadError(
        windowIndex: Int,
        mediaPeriodId: MediaSource.MediaPeriodId?,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean
    ) {
        // The load's URI shows which request failed, and the IOException is logged with its stack
        // trace.
        Log.w(TAG, "load error ${loadEventInfo.uri}", error)
    }

    companion object {
        private const val TAG = "ExoEventLogger"
    }
}
