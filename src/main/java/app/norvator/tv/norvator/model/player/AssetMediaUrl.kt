/*
 * Bundles a stream with its playback options, and two extensions classify it. isLive needs a live
 * asset and no restart, so restarting a programme that airs now counts as not live.
 * isRestartFromPause needs both isRestart and isPaused; isPaused alone gives false.
 */
package app.norvator.tv.norvator.model.player

import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.tvapi.ShortAsset

/**
 * A stream to play: the server's media URL, the asset it belongs to and how playback starts.
 */
data class AssetMediaUrl(
    val mediaUrl: MediaUrl,
    val asset: ShortAsset,
    val isSandboxAccessibilityVisible: Boolean = false,
    val duration: Long = 0L,
    val isSSLError: Boolean = false,
    val playerStartingPoint: PlayerStartingPoint? = null,
    val isExpertMode: Boolean = false,
    val isRestart: Boolean = false,
    val isPaused: Boolean = false,
    val initialPosition: Long? = null
) {
    /**
     * A read-only alias of playerStartingPoint.
     */
    val startedFrom: PlayerStartingPoint?
        get() = playerStartingPoint
}

/**
 * A live stream is one whose asset airs now; a restart plays the programme from its start.
 */
fun AssetMediaUrl.isLive(): Boolean = !isRestart && asset.isLive

/**
 * A restart of a programme that was paused, which the user may not fast-forward past live.
 */
fun AssetMediaUrl.isRestartFromPause(): Boolean = isRestart && isPaused
