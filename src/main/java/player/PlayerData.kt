package player

import androidx.media3.exoplayer.ExoPlayer
import ui.PlayerMode
import ui.PlayerSize

/**
 * One ExoPlayer with the size it is shown at and the mode it plays in.
 */
data class PlayerData(
    val player: ExoPlayer,
    var size: PlayerSize,
    val mode: PlayerMode
)
