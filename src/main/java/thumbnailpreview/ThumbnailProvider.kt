/*
 * Looks up the thumbnail description for a position, or null if there is none.
 */
package thumbnailpreview

import app.norvator.tv.norvator.model.thumbnails.ThumbnailDescription

interface ThumbnailProvider {
    fun thumbnailAt(position: Long): ThumbnailDescription?
}
