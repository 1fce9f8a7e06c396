package thumbnailpreview

import android.widget.ImageView

/**
 * Interface for objects that can provide preview loaders for the player.
 * The application context ([android.content.Context.getApplicationContext]) must implement this interface.
 */
interface PreviewLoaderProvider {

    /**
     * Returns whether preview is available in this application.
     */
    fun isPreviewAvailable(): Boolean

    /**
     * duration is a function, so every call reads the current length instead of a value fixed when
     * the loader is created.
     */
    fun createPreviewLoader(
        thumbnail: ImageView,
        callback: ThumbnailProvider,
        duration: () -> Long,
    ): PreviewLoader
}
