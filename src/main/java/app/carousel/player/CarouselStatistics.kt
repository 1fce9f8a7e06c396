/*
 * Adapts PlaybackStatistics to the carousel's trailer player through three extensions that forward
 * to its own session calls; the listener it gives may be null, which callers must handle.
 */
package app.carousel.player

import ads.AdsManager
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSourceEventListener
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.playback.PlaybackStatistics

/**
 * The streaming session of a trailer; trailers carry no ads, so nothing listens for them.
 */
internal fun PlaybackStatistics.createEventListener(player: ExoPlayer, trailer: AssetMediaUrl): MediaSourceEventListener? =
    createSessionListener(player, trailer, object : AdsManager.AdsCallback {})

/**
 * Passes null as getSmartLibUrl's second argument.
 */
internal fun PlaybackStatistics.resolveSmartLibUrl(url: String): PlaybackStatistics.SmartLibUrl = getSmartLibUrl(url, null)

/**
 * Only ends the current session.
 */
internal fun PlaybackStatistics.reset() = endSession()
