/*
 * Declares what the player screen calls on any player: loading a stream or an asset, transport and
 * seeking, track choice, statistics, timers and error reporting, with state exposed as StateFlows
 * that always hold a current value. Most members are abstract. The hooks at the end have bodies,
 * so an implementer overrides only the ones it needs. RecoverReason tags a reload after an error;
 * it is passed to the loading calls and also published through recoveryStateFlow.
 */
package player

import accessibility.AccessibilityHelper
import ads.AdsManager
import amplitude.AmplitudeParams
import android.content.Context
import androidx.media3.exoplayer.ExoPlayer
import app.norvator.tv.norvator.ds.models.stream.PlayerTypes
import app.norvator.tv.norvator.model.common.OSDData
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.model.player.EventTimelineCue
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.player.StreamInterval
import app.norvator.tv.norvator.model.player.TrackPerMemberData
import app.norvator.tv.norvator.model.thumbnails.ThumbnailDescription
import app.norvator.tv.norvator.model.tvapi.AssetData
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MSQAssetParams
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import app.player.state.PlaybackState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import navigation.Direction
import statistics.ExpertModeStatsController
import tracks.MediaTrack
import ui.PlayerMode
import ui.PlayerSize

/**
 * A player the player screen drives: the local ExoPlayer (PlayerController) or a remote one
 * (CastPlayerBase and its subclasses).
 */
interface CastPlayer {

    /**
     * Why a stream is loaded again after an error; NONE while no recovery runs.
     */
    enum class RecoverReason {
        NONE,
        CRYPTO_KEY_NOT_AVAILABLE,
        L3_SECURITY_LEVEL,
        PERIOD_COUNT_MISMATCH,
        BEHIND_LIVE_WINDOW_SILENT,
        DASH_MANIFEST_STALE,
        BEHIND_LIVE_WINDOW_FOR_TOO_LONG,
        MEDIA_CODEC_VIDEO_DECODER_EXCEPTION
    }

    val accessibilityHelper: AccessibilityHelper
    /**
     * Nullable, so callers must cope with a player that has no such controller.
     */
    val expertModeStatsController: ExpertModeStatsController?
    val playerStateFlow: StateFlow<PlaybackState?>
    val expertModePlayerStateFlow: StateFlow<PlaybackState?>
    val playerErrorsStateFlow: StateFlow<OSDData>
    val isThumbnailAvailable: StateFlow<Boolean>
    /**
     * The type admits both null and NONE, so a check for an active recovery should rule out each
     * of them.
     */
    val recoveryStateFlow: StateFlow<RecoverReason?>

    /**
     * Not suspending, unlike loadStream and playAsset, so it can be called from plain code.
     */
    fun play(
        context: Context,
        assetMediaUrl: AssetMediaUrl,
        adsCallback: AdsManager.AdsCallback,
        recoverReason: RecoverReason?,
        amplitudeParamsInterface: AmplitudeParams?,
        assetData: AssetData?
    )

    /**
     * Takes play's values with recoverReason and adsCallback in swapped order; named arguments
     * keep the two calls from being mixed up.
     */
    suspend fun loadStream(
        context: Context,
        assetMediaUrl: AssetMediaUrl,
        recoverReason: RecoverReason?,
        adsCallback: AdsManager.AdsCallback,
        amplitudeParamsInterface: AmplitudeParams?,
        assetData: AssetData?
    )

    /**
     * Nine of its values, from asset to preferredAudio, are the fields of PlayerAssetData in a
     * different order.
     */
    suspend fun playAsset(
        context: Context,
        asset: ShortAsset,
        stopMarker: ShortStopMarker?,
        isLive: Boolean,
        startingPoint: PlayerStartingPoint?,
        playlistParam: String?,
        shouldPause: Boolean,
        pausePosition: Long?,
        preferredSubtitles: TrackPerMemberData?,
        preferredAudio: TrackPerMemberData?,
        amplitudeParamsInterface: AmplitudeParams?,
        isFav: Boolean?,
        assetData: AssetData?
    )

    fun resetPlaybackState()
    fun getThumbnailDescription(position: Long): ThumbnailDescription?
    fun getProgress(): Long
    fun getDuration(): Long
    /**
     * This and getExpertModePlayer may return null, so callers must handle a player without an
     * ExoPlayer of that kind.
     */
    fun getPlayer(): ExoPlayer?
    fun getPlayerType(): PlayerTypes
    fun setPlayerType(type: PlayerTypes)
    fun getExpertModePlayer(): ExoPlayer?
    fun getPlayerData(mode: PlayerMode): PlayerData
    fun setPlayerSize(mode: PlayerMode, newPlayerSize: PlayerSize)
    fun setPlayWhenReady(canPlayWhenReady: Boolean)
    fun isPlayWhenReady(): Boolean
    fun isPlaying(): Boolean
    fun getCurrentPosition(): Long
    /**
     * Takes an Int, whereas seekToPosition and seekRelative take Long values.
     */
    fun seekTo(newProgress: Int)
    fun seekToPosition(position: Long)
    fun seekToStart()
    fun seekRelative(deltaSeek: Long)
    fun getPositionAfterCommercial(position: Long): Long
    fun pausePlayback()
    fun startPlayback()
    /**
     * Takes a callback, unlike pausePlayback and startPlayback.
     */
    fun togglePlayPause(callback: () -> Unit)
    fun setMaxVideoBitrate(restriction: Int)
    fun getStopMarker(): ShortStopMarker?
    fun resetStopMarker()
    fun recreatePlayer()
    fun release()
    fun setPipEnabled(isPIPEnabled: Boolean)
    fun stopTimer()
    fun resumeTimer()
    fun clearErrors()
    /**
     * Returns the mutable flow itself, so a caller can write to it as well as read it.
     */
    fun isPlayingFlow(): MutableStateFlow<Boolean>
    fun isTrackSelectionReady(): Boolean
    fun getTracks(): List<MediaTrack>
    fun getTrackLabels(): List<String>
    fun selectTrack(track: MediaTrack)
    fun isCaptionsEnabled(): Boolean
    fun isAudioDescriptionsEnabled(): Boolean
    fun resetTrackSelection()
    fun setStatisticsId(id: String?)
    fun getStatisticsValue(): Long
    fun updateStreamProgress(streamProgress: Long)
    fun syncStreamProgress()
    fun onDestroy()
    fun onContinueWatchingChanged(eventWithContinueWatching: Boolean)
    fun setContinueFromPinResult(continueFromPinResult: Boolean)
    fun setDisallowFastForward(disallowFastForward: Boolean)
    fun setFfIntervals(ffIntervals: List<StreamInterval>?)
    fun setTimerEndTime(endTime: Long)
    fun getCurrentAssetParams(): MSQAssetParams?
    fun getCreditsCue(asset: ShortAsset): EventTimelineCue?
    fun onPlaybackError(translatedLabel: String?, errorOSD: OSDData)
    fun onAssetChanged(asset: ShortAsset)
    suspend fun switchChannel(channelId: String, direction: Direction): ShortChannel?
    fun getAdjustedPosition(position: Long): Long

    // Remote-player hooks; the local player has nothing to do for them.
    fun onBuffering() {}
    fun onPlayerReady() {}
    fun onPlayerIdle() {}
    fun onFinish() {}
    fun onReset() {}
    fun onDetach() {}
    /**
     * These defaults describe a player that is never live without DVR, reports 0 as its buffered
     * position and always allows seeking. A player for which any of that is untrue must override
     * the matching member.
     */
    fun isLiveWithoutDvr(): Boolean = false
    fun bufferedPosition(): Long = 0
    fun canSeek(): Boolean = true
}
