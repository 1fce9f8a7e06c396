/*
 * Builds the intent that opens PlayerActivity. The asset, the start position and duration in
 * milliseconds, an optional fallback stream URL and the starting point go in as extras under
 * PlayerIntents keys. The ShortAsset overload goes through withProgress with position 0 and
 * duration 0.
 */
package app.download.osd.player

import android.content.Context
import android.content.Intent
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.player.ui.PlayerActivity

/**
 * An asset to play from [position] of its [duration], both in milliseconds.
 */
data class PlaybackStart(val asset: ShortAsset, val position: Long, val duration: Long)

/**
 * Pairs the asset with a position and duration as given, with no check that the position lies
 * within the duration.
 */
fun ShortAsset.withProgress(position: Long, duration: Long): PlaybackStart = PlaybackStart(this, position, duration)

/**
 * Opens the player on the asset, from where [shortAsset] stopped; [eventualFallbackUrl] is the
 * stream to play when the asset's own cannot be had.
 */
fun Context.createPlayerIntent(
    shortAsset: PlaybackStart,
    eventualFallbackUrl: String?,
    launchPurpose: PlayerStartingPoint,
): Intent = Intent(this, PlayerActivity::class.java)
    .putExtra(PlayerIntents.EXTRA_ASSET, shortAsset.asset)
    .putExtra(PlayerIntents.EXTRA_POSITION, shortAsset.position)
    .putExtra(PlayerIntents.EXTRA_DURATION, shortAsset.duration)
    .putExtra(PlayerIntents.EXTRA_FALLBACK_URL, eventualFallbackUrl)
    .putExtra(PlayerIntents.EXTRA_STARTING_POINT, launchPurpose)

/**
 * Starts from the beginning; a null fallback URL is still put into the intent as an extra holding
 * null.
 */
fun Context.createPlayerIntent(
    shortAsset: ShortAsset,
    eventualFallbackUrl: String?,
    launchPurpose: PlayerStartingPoint,
): Intent = createPlayerIntent(shortAsset.withProgress(0L, 0L), eventualFallbackUrl, launchPurpose)

/**
 * The extras the player screen is opened with.
 */
object PlayerIntents {
    /**
     * The player reads these names, so renaming a key means its reader must use the new name too.
     */
    const val EXTRA_ASSET = "player_asset"
    const val EXTRA_POSITION = "player_position"
    const val EXTRA_DURATION = "player_duration"
    const val EXTRA_FALLBACK_URL = "player_fallback_url"
    const val EXTRA_STARTING_POINT = "player_starting_point"
}
