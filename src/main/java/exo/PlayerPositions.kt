package exo

import androidx.media3.common.C
import androidx.media3.common.Player

/**
 * The playback position in ms, never negative.
 */
fun Player.progressMs(): Long = currentPosition.coerceAtLeast(0)

/**
 * The duration in ms, 0 while it is unknown.
 */
fun Player.durationMs(): Long = duration.takeIf { it != C.TIME_UNSET }?.coerceAtLeast(0) ?: 0
