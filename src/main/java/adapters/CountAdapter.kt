package adapters

/**
 * An adapter that knows the pixel size its tiles are drawn at: [totalCount] is a tile's width and
 * [assetsPerRow] its height. Tiles request their images at that size.
 */
interface CountAdapter {
    val totalCount: Int

    fun assetsPerRow(): Int
}
