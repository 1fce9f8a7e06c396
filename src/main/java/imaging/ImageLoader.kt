/*
 * Loads URL images into views with Glide, applying a caller's ImageRequest options. loadUrl and
 * load simply call loadImage.
 */
package imaging

import android.widget.ImageView
import com.bumptech.glide.Glide
import images.ImageRequest
import ui.clearImage
import util.isRequestDestroyed

/** Loads images from URLs into image views with Glide. */
object ImageLoader {

    /** A blank URL empties the view; no load starts for an activity that is going away. */
    fun loadImage(view: ImageView, url: String?, request: ImageRequest.() -> Unit = {}) {
        // The block runs before the URL check, so it runs even when nothing loads.
        val imageRequest = ImageRequest().apply(request)
        if (url.isNullOrBlank()) {
            view.clearImage()
            return
        }
        if (view.context.isRequestDestroyed()) return
        // A scale type is set only when the request chose one; otherwise the view keeps its own.
        imageRequest.scaleType?.let { view.scaleType = it }
        val builder = Glide.with(view).load(url)
        // Glide receives transformations only when the request holds some, in the order they were
        // added.
        if (imageRequest.transformations.isEmpty()) {
            builder.into(view)
        } else {
            builder.transform(*imageRequest.transformations.toTypedArray()).into(view)
        }
    }

    fun loadUrl(view: ImageView, url: String?) = loadImage(view, url)

    fun load(view: ImageView, url: String?) = loadImage(view, url)

    /**
     * Sets the request's scale type, which loadImage then applies to the view.
     */
    fun applyScaleType(request: ImageRequest, scaleType: ImageView.ScaleType) {
        request.scaleType = scaleType
    }
}

fun ImageView.loadUrl(url: String?) = ImageLoader.loadImage(this, url)
