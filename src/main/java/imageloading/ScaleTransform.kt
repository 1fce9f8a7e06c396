/*
 * A Glide transformation that draws the source scaled about its centre. Equality, hash and
 * disk-cache key all come from the scale, so each scale is cached separately.
 */
package imageloading

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/** Shrinks the image by [scale] about its centre, leaving a transparent margin of the same size. */
class ScaleTransform(private val scale: Float) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        // The output keeps the source's size rather than outWidth and outHeight. A source with no
        // config falls back to ARGB_8888.
        val result = pool.get(width, height, toTransform.config ?: Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        // For example, a scale of 0.8 on a 100×100 image draws it across 10..90, leaving a 10 px
        // border.
        canvas.scale(scale, scale, width / 2f, height / 2f)
        canvas.drawBitmap(toTransform, 0f, 0f, Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG))
        // Detaches the canvas from the result before returning it.
        canvas.setBitmap(null)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("$ID$scale".toByteArray(CHARSET))
    }

    override fun equals(other: Any?): Boolean = other is ScaleTransform && other.scale == scale

    override fun hashCode(): Int = ID.hashCode() * 31 + scale.hashCode()

    private companion object {
        const val ID = "imageloading.ScaleTransform"
    }
}
