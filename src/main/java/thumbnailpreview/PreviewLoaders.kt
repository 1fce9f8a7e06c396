/*
 * Routes preview checks and loader creation to the application context, which has to implement
 * PreviewLoaderProvider.
 */
package thumbnailpreview

import android.content.Context
import android.widget.ImageView

object PreviewLoaders {

    /**
     * A context that lacks the interface fails here with a ClassCastException, not the
     * IllegalStateException that createPreviewLoader throws.
     */
    fun isPreviewAvailable(applicationContext: Context): Boolean =
        (applicationContext as PreviewLoaderProvider).isPreviewAvailable()

    fun createPreviewLoader(applicationContext: Context, thumbnail: ImageView, callback: ThumbnailProvider, duration: () -> Long): PreviewLoader {
        if (applicationContext !is PreviewLoaderProvider) {
            throw IllegalStateException("Provide the application context which implements PreviewLoaderProvider")
        }
        return applicationContext.createPreviewLoader(thumbnail, callback, duration)
    }
}
