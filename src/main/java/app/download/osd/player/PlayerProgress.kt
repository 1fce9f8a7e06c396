/*
 * Turns a media3 Player's position and duration into non-negative milliseconds, and mutes the
 * player by its volume alone.
 */
package app.download.osd.player

import androidx.media3.common.C
import androidx.media3.common.Player

/**
 * Where a player is in its media and how long the media is, in milliseconds; 0 while unknown.
 */
object PlayerProgress {

    fun position(player: Player): Long = player.currentPosition.coerceAtLeast(0L)

    /**
     * Only the TIME_UNSET marker becomes 0; every other duration passes through as the player
     * reports it.
     */
    fun duration(player: Player): Long = player.duration.takeIf { it != C.TIME_UNSET } ?: 0L
}

/**
 * Silences the player, or gives it back its full volume.
 */
fun Player.setMuted(muted: Boolean) {
    // Unmuting always sets 1, not whatever volume the player had before it was muted.
    volume = if (muted) 0f else 1f
}
