/*
 * AssetAdapter derives the height from the width and its image type.
 */
package adapters

/**
 * An adapter that knows the pixel size its tiles are drawn at: [tileWidth] is a tile's width and
 * [tileHeight] its height. Tiles request their images at that size.
 */
interface TileSizeAdapter {
    val tileWidth: Int

    fun tileHeight(): Int
}
