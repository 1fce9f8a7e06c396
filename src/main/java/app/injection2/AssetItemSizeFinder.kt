/*
 * Turns a width in pixels into a tile count and a tile width for asset rows. The instance keeps
 * one display width, which defaults to the screen width. spanCount() uses a fixed count first,
 * then one tile for banners, else the width divided by a density-scaled tile size from the
 * companion. itemWidth() divides the same width by that count.
 */
package app.injection2

import android.content.Context
import android.content.res.Resources
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.RenderType

/**
 * Sizes the tiles of an asset row or grid: how many tiles of an image type fit the given width,
 * and how wide each one is. A fixed [spanCount] overrides the count found from the width.
 */
class AssetItemSizeFinder(
    val imageType: AdapterImageType,
    context: Context,
    val renderType: RenderType? = null,
    screenWidth: Int = context.resources.displayMetrics.widthPixels,
    displayWidth: Int = screenWidth,
    private val spanCount: Int? = null
) {
    /**
     * Only displayWidth is kept; screenWidth matters only as its default.
     */
    private val width = displayWidth

    /** Tiles per row; fractional when the last tile only peeks in. */
    fun spanCount(): Float = spanCount?.toFloat() ?: getItemSize(renderType)

    /** Tiles per row for a render type; banner rows show one tile at a time. */
    fun getItemSize(renderType: RenderType?): Float =
        if (renderType == RenderType.Banner) 1f else findItemSize(width, imageType)

    /** Width of one tile in pixels. */
    fun itemWidth(): Int = (width / spanCount().coerceAtLeast(1f)).toInt()

    companion object {
        private const val LANDSCAPE_TILE_DP = 256
        private const val PORTRAIT_TILE_DP = 144

        /** Tiles of [imageType] that fit [widthPx], at least one. */
        fun findItemSize(widthPx: Int, imageType: AdapterImageType): Float {
            val tileDp = if (imageType == AdapterImageType.LANDSCAPE) LANDSCAPE_TILE_DP else PORTRAIT_TILE_DP
            // Density comes from the system resources, not from the context given to the
            // constructor.
            val tilePx = tileDp * Resources.getSystem().displayMetrics.density
            // Example: at density 2 a landscape tile is 512 px, so 1920 px gives 3.75 tiles, while
            // 300 px gives about 0.59, raised to 1.
            return (widthPx / tilePx).coerceAtLeast(1f)
        }

        fun calculateSpanCount(widthPx: Int, imageType: AdapterImageType): Float = findItemSize(widthPx, imageType)

        fun sizeFor(widthPx: Int, imageType: AdapterImageType): Float = findItemSize(widthPx, imageType)
    }
}
