/*
 * Implements the preview loader with Glide: start loads the thumbnail for the current position
 * into the image view, and stop clears it and hides the view.
 */
package app.norvator.tv.norvator

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import thumbnailpreview.PreviewLoader
import thumbnailpreview.ThumbnailProvider

/**
 * Shows the stream's thumbnail for the position that [position] reads when started.
 */
class ThumbnailPreviewLoader(
    private val thumbnail: ImageView,
    private val provider: ThumbnailProvider,
    private val position: () -> Long
) : PreviewLoader {

    override fun start() {
        // With no thumbnail or no URI for the position, the view is left as it was and nothing
        // loads.
        val uri = provider.thumbnailAt(position())?.uri ?: return
        thumbnail.visibility = View.VISIBLE
        Glide.with(thumbnail).load(uri).into(thumbnail)
    }

    override fun stop() {
        // Clearing first cancels any pending load, so the image is not shown after the view is
        // hidden.
        Glide.with(thumbnail).clear(thumbnail)
        thumbnail.visibility = View.GONE
    }
}
