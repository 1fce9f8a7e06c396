package app.norvator.tv.norvator.model.thumbnails

import android.net.Uri

/**
 * A thumbnail tile image of the stream: where to load it, the time it starts at and lasts, and
 * how the single thumbnails are laid out in it.
 */
data class ThumbnailDescription(
    val uri: Uri?,
    val startTimeMs: Long,
    val durationMs: Long,
    val tileCountHorizontal: Int,
    val tileCountVertical: Int,
    val imageWidth: Int,
    val imageHeight: Int
)
