/*
 * Defines the base of every listed asset, plus the interfaces that mark what an asset offers.
 * Properties are open: each data subclass in ShortAssets overrides the ones it carries as
 * constructor parameters and forwards the same values to this constructor, while values it does
 * not carry keep the defaults here. The interfaces let code ask for a channel, a start time, a
 * series or a label by type test instead of naming the concrete class. Being Serializable, an
 * asset and the lists it holds can be written with Java serialization.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.asset.AssetLabel
import app.norvator.tv.norvator.model.asset.TimeLabel

import java.io.Serializable

/**
 * Summary of any asset the TV API lists: a channel, programme, VOD, series, navigation tile and
 * so on. Subclasses override the values they carry themselves.
 */
abstract class ShortAsset(
    open val id: String,
    open val type: AssetType,
    open val title: String,
    open val label: String? = null,
    open val labelParams: List<String>? = null,
    open val description: String? = null,
    open val images: ArrayList<AssetImage> = arrayListOf(),
    open val overlays: List<AssetOverlay> = emptyList(),
    open val deals: List<AssetDeal>? = null,
    open val ratingCategories: List<String>? = null,
    open val credits: List<AssetCredit>? = null,
    open val qualities: List<String>? = null,
    open val downloadAvailable: Boolean = false,
    open val statsAssetTitle: String? = null,
    fullAsset: Boolean = false,
    open val deepLink: Boolean = false,
    open val progressViewType: ProgressViewType? = null,
    open val showNextBroadcast: Boolean? = null
) : Serializable {

    /**
     * Form of assets kept outside the API lists, e.g. downloads, which keep only their basic
     * identity and images.
     */
    constructor(
        id: String,
        assetType: AssetType,
        title: String,
        altTitle: String,
        genres: List<AssetInfo>,
        year: String,
        assetImages: ArrayList<AssetImage>,
        genreIds: List<String>,
        formatIds: List<String>,
        ratingCategories: List<String>? = null
    ) : this(id = id, type = assetType, title = title, images = assetImages, ratingCategories = ratingCategories)

    /**
     * False for a list entry that holds only what lists need; true once the full asset is loaded.
     */
    open val isFullAsset: Boolean = fullAsset

    /**
     * False unless a subclass overrides it; no class in ShortAssets does.
     */
    open val isHighlighted: Boolean = false

    /**
     * True while the asset is broadcast.
     */
    open val isLive: Boolean = false

    /**
     * The authority whose age ratings the asset carries.
     */
    open val pgAuthority: String? = null

    /**
     * False here; series types override it to true, and episode types to whether a series id is
     * set.
     */
    open val hasSeries: Boolean = false

    /**
     * Null when the asset does not say whether it is a sport event.
     */
    open val sportEvent: Boolean? = null

    /**
     * Null here; channel-bound types override it through ShortAssetWithChannel.
     */
    open val channelId: String? = null
}

/**
 * An episode of a series, with the series it belongs to.
 */
interface EpisodeAsset {
    /**
     * hasSeries defaults to seriesId being non-null. A class that also extends ShortAsset must
     * override it, because ShortAsset declares its own hasSeries.
     */
    val seriesId: String?
    var seriesTitle: String?
    val seriesSeason: String?
    val seriesEpisode: Int?
    val ratingCategories: List<String>?
    var seriesPosters: ArrayList<AssetImage>?
    val pgAuthority: String?

    val hasSeries: Boolean
        get() = seriesId != null
}

/**
 * An asset broadcast on a channel.
 */
interface ShortAssetWithChannel {
    /**
     * Both may be null.
     */
    val channelId: String?
    val channelTitle: String?
}

/**
 * An asset whose labels are fixed by the server, such as its air time.
 */
interface StaticLabelAsset {
    val timeLabel: TimeLabel?
    val tvGuideAssetLabel: AssetLabel?
}

/**
 * An asset that can carry a label such as "new" or "last chance".
 */
interface LabeledAsset {
    val assetLabel: AssetLabel?
}

/**
 * A broadcast that has started, with its start time in milliseconds.
 */
interface PastAsset {
    /**
     * In milliseconds, since ShortEpg.isLive compares it with getNow().
     */
    val startTime: Long
}

/**
 * An on-demand asset, playable from the start at any time.
 */
interface VodAsset
