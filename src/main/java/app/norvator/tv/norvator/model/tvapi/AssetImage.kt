/*
 * Builds image URLs sized for a target from the deserialized type, size and raw URL. Only
 * AUTOMATICALLY_RESIZABLE images are sized: a "{resolutionXY}" placeholder is replaced by
 * WIDTHxHEIGHT, or else w and h query parameters are appended. Any other size returns the raw URL
 * unchanged. The public getters choose the dimensions (Full HD, HD, caller values, a view's
 * measured size, or the type default scaled by screen density). They fall back to url when the
 * dimensions are missing or the type has no orientation.
 */
package app.norvator.tv.norvator.model.tvapi

import android.content.res.Resources
import android.view.View
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import kotlin.math.floor

data class AssetImage(
    @SerializedName("type")
    val type: AssetImageType,
    @SerializedName("size")
    val size: AssetImageSize,
    @SerializedName("url")
    private val rawUrl: String
) : Serializable {

    /**
     * Example: raw "img.jpg?id=1" at 640x360 becomes "img.jpg?id=1&w=640&h=360", and raw "img.jpg"
     * becomes "img.jpg?w=640&h=360".
     */
    private fun urlFromSize(width: Int, height: Int): String {
        return when (size) {
            AssetImageSize.AUTOMATICALLY_RESIZABLE -> {
                when {
                    // The placeholder is checked first, so a templated URL never gets query
                    // parameters, even when it already contains '?'.
                    rawUrl.contains(RESOLUTION_XY) -> getDynamicResolution(width, height)
                    rawUrl.contains("?") -> "$rawUrl&w=$width&h=$height"
                    else -> "$rawUrl?w=$width&h=$height"
                }
            }
            else -> rawUrl
        }
    }

    fun getDynamicResolution(width: Int, height: Int): String =
        rawUrl.replace(RESOLUTION_XY, "${width}x${height}")

    fun getFullHDUrl(): String {
        // Portrait swaps the pair to 1080x1920. A type that is neither landscape nor portrait gets
        // the density-scaled default.
        return if (type.isLandscape())
            urlFromSize(1920, 1080)
        else if (type.isPortrait())
            urlFromSize(1080, 1920)
        else
            url
    }

    /**
     * Property form of [getFullHDUrl].
     */
    @get:JvmName("fullHDUrlValue")
    val fullHDUrl: String
        get() = getFullHDUrl()

    fun getHDUrl(): String {
        return if (type.isLandscape())
            urlFromSize(1280, 720)
        else if (type.isPortrait())
            urlFromSize(720, 1280)
        else
            url
    }

    /**
     * Example: a default of 160x90 at density 2.0 requests 320x180. floor drops fractional pixels.
     * The density comes from the system Resources, so no Context is needed.
     */
    val url: String
        get() = if (size == AssetImageSize.AUTOMATICALLY_RESIZABLE) {
            val (width, height) = type.getDefaultAssetSize()
            val displayMetrics = Resources.getSystem().displayMetrics
            val realWidth = floor(width * displayMetrics.density).toInt()
            val realHeight = floor(height * displayMetrics.density).toInt()
            urlFromSize(realWidth, realHeight)
        } else {
            rawUrl
        }

    fun urlForRecommendedSize(recommendedWidth: Int?, recommendedHeight: Int?): String {
        // A null or non-positive value in either dimension falls back to url.
        return if (recommendedWidth != null && recommendedWidth > 0 &&
            recommendedHeight != null && recommendedHeight > 0
        ) {
            urlFromSize(recommendedWidth, recommendedHeight)
        } else {
            url
        }
    }

    fun urlFromView(view: View): String {
        // Views measure 0x0 before layout, so calling this early yields the default url.
        return if (view.width > 0 && view.height > 0)
            urlFromSize(view.width, view.height)
        else
            url
    }

    companion object {
        private const val RESOLUTION_XY = "{resolutionXY}"
    }
}
