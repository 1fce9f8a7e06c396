/*
 * Image roles carry default request sizes and shape checks, and the image sizes serialize by their
 * Gson names. The isPortrait and isArtwork properties mirror the functions of the same names under
 * distinct JVM getter names.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

/**
 * Role of an image of an asset, with the size in pixels it is requested at on a screen of
 * density 1.
 */
enum class AssetImageType(private val defaultWidth: Int, private val defaultHeight: Int) {
    @SerializedName("landscape") LANDSCAPE(320, 180),
    @SerializedName("portrait") PORTRAIT(180, 270),
    @SerializedName("banner") BANNER(640, 240),
    @SerializedName("artworkLandscape") ARTWORK_LANDSCAPE(640, 360),
    @SerializedName("artworkPortrait") ARTWORK_PORTRAIT(360, 540),
    @SerializedName("title") TITLE(400, 150),
    @SerializedName("icon") ICON(96, 96),
    @SerializedName("channelLogo") CHANNEL_LOGO(160, 90);

    /**
     * TITLE, ICON and CHANNEL_LOGO match neither isLandscape nor isPortrait.
     */
    fun isLandscape(): Boolean = this == LANDSCAPE || this == BANNER || this == ARTWORK_LANDSCAPE

    fun isPortrait(): Boolean = this == PORTRAIT || this == ARTWORK_PORTRAIT

    /**
     * JvmName stops the getter isPortrait() from clashing with the function isPortrait() on the
     * JVM.
     */
    @get:JvmName("isPortraitType")
    val isPortrait: Boolean
        get() = isPortrait()

    /**
     * Full-screen artwork, over which the title is shown as a separate title image.
     */
    fun isArtwork(): Boolean = this == ARTWORK_LANDSCAPE || this == ARTWORK_PORTRAIT

    @get:JvmName("isArtworkType")
    val isArtwork: Boolean
        get() = isArtwork()

    /**
     * Returns the width first: LANDSCAPE gives (320, 180), a 16:9 box.
     */
    fun getDefaultAssetSize(): Pair<Int, Int> = defaultWidth to defaultHeight
}

/**
 * Size class of an image file; an automatically resizable image is cut to any requested size.
 */
enum class AssetImageSize {
    /**
     * Images are ranked by ordinal, so declaration order sets quality: AUTOMATICALLY_RESIZABLE is
     * highest and SMALL lowest.
     */
    @SerializedName("small") SMALL,
    @SerializedName("medium") MEDIUM,
    @SerializedName("large") LARGE,
    @SerializedName("auto") AUTOMATICALLY_RESIZABLE
}
