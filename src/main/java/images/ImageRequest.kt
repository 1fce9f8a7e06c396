/*
 * Collects per-load image options through a builder block, which loadImage passes to ImageLoader.
 */
package images

import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import imaging.ImageLoader

/** What a caller asks of one image load: bitmap transformations and how the view scales it. */
class ImageRequest {
    /**
     * Applied to the load in the order they were added.
     */
    internal val transformations = mutableListOf<BitmapTransformation>()
    internal var scaleType: ImageView.ScaleType? = null

    /**
     * Appends to the list, so repeated calls add transformations rather than replace them.
     */
    fun transform(vararg transformations: BitmapTransformation) {
        this.transformations += transformations
    }
}

fun ImageView.loadImage(url: String?, request: ImageRequest.() -> Unit = {}) = ImageLoader.loadImage(this, url, request)
