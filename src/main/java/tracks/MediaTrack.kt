package tracks

import androidx.media3.common.Tracks

/**
 * An audio or subtitle choice the user can make. type is a C.TRACK_TYPE_* value; a subtitle
 * choice without a group turns subtitles off.
 */
data class MediaTrack(
    val type: Int,
    val label: String,
    val language: String?,
    val group: Tracks.Group?,
    val isSelected: Boolean
)
