/*
 * Concrete asset types the TV API lists. Each is a data class that fixes its AssetType and passes
 * its overrides up to ShortAsset; trailers, shorts, recordings and bookmarks carry only a few
 * fields, and the rest keep the base defaults. Equality and hashing come from the data class, so
 * they cover only each primary constructor's properties. The var seriesTitle and seriesPosters of
 * ShortEpg and ShortVod are among them, so changing either after the asset is used as a hash key
 * changes its hash. isLive and hasSeries are computed per class. PlaceholderAsset is a plain
 * class, so it compares by identity, and its type is UNKNOWN.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.asset.AssetLabel
import app.norvator.tv.norvator.model.asset.TimeLabel

/**
 * A TV channel, with the programme it airs now.
 */
data class ShortChannel(
    override val id: String,
    override val title: String,
    override val label: String? = null,
    override val description: String? = null,
    override val images: ArrayList<AssetImage> = arrayListOf(),
    override val overlays: List<AssetOverlay> = emptyList(),
    override val deals: List<AssetDeal>? = null,
    override val ratingCategories: List<String>? = null,
    override val deepLink: Boolean = false,
    val now: ShortAsset? = null,
    val pinProtected: Boolean? = null,
    val channelNumber: Int? = null,
    override val pgAuthority: String? = null,
    override val assetLabel: AssetLabel? = null,
) : ShortAsset(
    id = id,
    type = AssetType.CHANNEL,
    title = title,
    label = label,
    description = description,
    images = images,
    overlays = overlays,
    deals = deals,
    ratingCategories = ratingCategories,
    deepLink = deepLink,
), LabeledAsset {
    /**
     * A channel always counts as live, whatever it airs now.
     */
    override val isLive: Boolean
        get() = true
}

/**
 * A broadcast programme, from startTime to endTime in milliseconds.
 */
data class ShortEpg(
    override val id: String,
    override val title: String,
    override val label: String? = null,
    override val labelParams: List<String>? = null,
    override val description: String? = null,
    override val images: ArrayList<AssetImage> = arrayListOf(),
    override val overlays: List<AssetOverlay> = emptyList(),
    override val deals: List<AssetDeal>? = null,
    override val ratingCategories: List<String>? = null,
    override val credits: List<AssetCredit>? = null,
    override val deepLink: Boolean = false,
    override val progressViewType: ProgressViewType? = null,
    override val showNextBroadcast: Boolean? = null,
    override val channelId: String? = null,
    override val channelTitle: String? = null,
    override val startTime: Long = 0L,
    val endTime: Long = 0L,
    override val seriesId: String? = null,
    override var seriesTitle: String? = null,
    override val seriesSeason: String? = null,
    override val seriesEpisode: Int? = null,
    override var seriesPosters: ArrayList<AssetImage>? = null,
    override val pgAuthority: String? = null,
    override val sportEvent: Boolean? = null,
    override val assetLabel: AssetLabel? = null,
    override val timeLabel: TimeLabel? = null,
    override val tvGuideAssetLabel: AssetLabel? = null,
) : ShortAsset(
    id = id,
    type = AssetType.EPG,
    title = title,
    label = label,
    labelParams = labelParams,
    description = description,
    images = images,
    overlays = overlays,
    deals = deals,
    ratingCategories = ratingCategories,
    credits = credits,
    deepLink = deepLink,
    progressViewType = progressViewType,
    showNextBroadcast = showNextBroadcast,
), ShortAssetWithChannel, StaticLabelAsset, LabeledAsset, PastAsset, EpisodeAsset {
    // A half-open window, read from the clock at each call. With start 1000 and end 2000, now 1000
    // and 1999 are live, but 2000 is not. With both left at their default of 0 the range is empty,
    // so the programme is never live.
    override val isLive: Boolean
        get() = getNow() in startTime until endTime

    // ShortAsset and EpisodeAsset both declare hasSeries, so Kotlin requires this override. It
    // takes EpisodeAsset's rule: true when seriesId is set.
    override val hasSeries: Boolean
        get() = super<EpisodeAsset>.hasSeries
}

/**
 * An on-demand title; an episode when it has a series id.
 */
data class ShortVod(
    override val id: String,
    override val title: String,
    override val label: String? = null,
    override val labelParams: List<String>? = null,
    override val description: String? = null,
    override val images: ArrayList<AssetImage> = arrayListOf(),
    override val overlays: List<AssetOverlay> = emptyList(),
    override val deals: List<AssetDeal>? = null,
    override val ratingCategories: List<String>? = null,
    override val credits: List<AssetCredit>? = null,
    override val qualities: List<String>? = null,
    override val downloadAvailable: Boolean = false,
    override val deepLink: Boolean = false,
    override val progressViewType: ProgressViewType? = null,
    val duration: Long? = null,
    val languages: List<String>? = null,
    override val seriesId: String? = null,
    override var seriesTitle: String? = null,
    override val seriesSeason: String? = null,
    override val seriesEpisode: Int? = null,
    override var seriesPosters: ArrayList<AssetImage>? = null,
    override val pgAuthority: String? = null,
    override val sportEvent: Boolean? = null,
    override val assetLabel: AssetLabel? = null,
) : ShortAsset(
    id = id,
    type = AssetType.VOD,
    title = title,
    label = label,
    labelParams = labelParams,
    description = description,
    images = images,
    overlays = overlays,
    deals = deals,
    ratingCategories = ratingCategories,
    credits = credits,
    qualities = qualities,
    downloadAvailable = downloadAvailable,
    deepLink = deepLink,
    progressViewType = progressViewType,
), EpisodeAsset, LabeledAsset, VodAsset {
    // Same choice as in ShortEpg: true only when seriesId is set, so a standalone title gives
    // false.
    override val hasSeries: Boolean
        get() = super<EpisodeAsset>.hasSeries
}

/**
 * An on-demand series; its episodes are ShortVod assets.
 */
data class ShortSeriesVod(
    override val id: String,
    override val title: String,
    override val label: String? = null,
    override val labelParams: List<String>? = null,
    override val description: String? = null,
    override val images: ArrayList<AssetImage> = arrayListOf(),
    override val overlays: List<AssetOverlay> = emptyList(),
    override val deals: List<AssetDeal>? = null,
    override val ratingCategories: List<String>? = null,
    override val credits: List<AssetCredit>? = null,
    override val deepLink: Boolean = false,
    val seasonCount: Int? = null,
    override val pgAuthority: String? = null,
    override val sportEvent: Boolean? = null,
    override val assetLabel: AssetLabel? = null,
) : ShortAsset(
    id = id,
    type = AssetType.VOD_SERIES,
    title = title,
    label = label,
    labelParams = labelParams,
    description = description,
    images = images,
    overlays = overlays,
    deals = deals,
    ratingCategories = ratingCategories,
    credits = credits,
    deepLink = deepLink,
), LabeledAsset, VodAsset {
    /**
     * A series always has a series, whatever its seasonCount.
     */
    override val hasSeries: Boolean
        get() = true
}

/**
 * A trailer of another asset.
 */
data class ShortTrailer(
    override val id: String,
    override val title: String,
    override val description: String? = null,
    override val images: ArrayList<AssetImage> = arrayListOf(),
    override val ratingCategories: List<String>? = null,
    val parentId: String? = null,
    val duration: Long? = null,
    override val pgAuthority: String? = null,
) : ShortAsset(
    id = id,
    type = AssetType.TRAILER,
    title = title,
    description = description,
    images = images,
    ratingCategories = ratingCategories,
), VodAsset

/**
 * A tile that opens another page of the app (component).
 */
data class ShortNav(
    override val id: String,
    override val title: String,
    override val label: String? = null,
    override val labelParams: List<String>? = null,
    override val images: ArrayList<AssetImage> = arrayListOf(),
    override val overlays: List<AssetOverlay> = emptyList(),
    val component: String? = null,
    val componentTitle: String? = null,
    val altText: String? = null,
    val internalTitle: String? = null,
    val query: String? = null,
) : ShortAsset(
    id = id,
    type = AssetType.NAV,
    title = title,
    label = label,
    labelParams = labelParams,
    images = images,
    overlays = overlays,
)

/**
 * A short vertical video of the shorts feed.
 */
data class ShortShort(
    override val id: String,
    override val title: String,
    override val description: String? = null,
    override val images: ArrayList<AssetImage> = arrayListOf(),
    val parentId: String? = null,
) : ShortAsset(
    id = id,
    type = AssetType.SHORT,
    title = title,
    description = description,
    images = images,
)

/**
 * A network recording of a programme.
 */
data class ShortPvr(
    override val id: String,
    override val title: String,
    override val description: String? = null,
    override val images: ArrayList<AssetImage> = arrayListOf(),
    override val ratingCategories: List<String>? = null,
    override val channelId: String? = null,
    override val channelTitle: String? = null,
    override val startTime: Long = 0L,
    val endTime: Long = 0L,
    override val pgAuthority: String? = null,
) : ShortAsset(
    id = id,
    type = AssetType.PVR,
    title = title,
    description = description,
    images = images,
    ratingCategories = ratingCategories,
), ShortAssetWithChannel, PastAsset

/**
 * The recordings of a whole series.
 */
data class ShortSeriesPvr(
    override val id: String,
    override val title: String,
    override val description: String? = null,
    override val images: ArrayList<AssetImage> = arrayListOf(),
    override val channelId: String? = null,
    override val channelTitle: String? = null,
) : ShortAsset(
    id = id,
    type = AssetType.PVR_SERIES,
    title = title,
    description = description,
    images = images,
), ShortAssetWithChannel {
    /**
     * Always true, since it holds a series' recordings.
     */
    override val hasSeries: Boolean
        get() = true
}

/**
 * An asset the user bookmarked.
 */
data class ShortBookmark(
    override val id: String,
    override val title: String = "",
    override val images: ArrayList<AssetImage> = arrayListOf(),
) : ShortAsset(
    id = id,
    type = AssetType.BOOKMARK,
    title = title,
    images = images,
)

/**
 * Stands in a row while its real asset loads; it shows only a title and images.
 */
class PlaceholderAsset(
    title: String = "",
    images: ArrayList<AssetImage> = arrayListOf(),
) : ShortAsset(
    id = "",
    type = AssetType.UNKNOWN,
    title = title,
    images = images,
)
