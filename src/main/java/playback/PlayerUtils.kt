/*
 * Reads a player's position in ms through the progressMs extension.
 */
package playback

import androidx.media3.common.Player
import exo.progressMs

/**
 * Positions of players, in ms.
 */
object PlayerUtils {
    fun getPosition(player: Player): Long = player.progressMs()
}
