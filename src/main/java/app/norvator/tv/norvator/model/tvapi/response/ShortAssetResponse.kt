/*
 * Turns the TV API's asset JSON into the app's asset classes. Gson fills ShortAssetResponse, where
 * any key may be null. toShortAsset then picks one ShortAsset subclass by type. It fills a missing
 * id or title with an empty string, most missing flags with false and missing start and end times
 * with 0. A channel's now field is itself a ShortAssetResponse and is converted by the same
 * method. The list, schedule and binge-watch wrappers below hold these responses unconverted, so
 * callers convert each asset they use.
 */
package app.norvator.tv.norvator.model.tvapi.response

import app.norvator.tv.norvator.model.tvapi.AssetCredit
import app.norvator.tv.norvator.model.tvapi.AssetDeal
import app.norvator.tv.norvator.model.tvapi.AssetImage
import app.norvator.tv.norvator.model.tvapi.AssetInfo
import app.norvator.tv.norvator.model.tvapi.AssetOverlay
import app.norvator.tv.norvator.model.tvapi.AssetType
import app.norvator.tv.norvator.model.tvapi.EpisodeTimes
import app.norvator.tv.norvator.model.tvapi.PlaceholderAsset
import app.norvator.tv.norvator.model.tvapi.ProgressViewType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortBookmark
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.ShortPvr
import app.norvator.tv.norvator.model.tvapi.ShortSeriesEpg
import app.norvator.tv.norvator.model.tvapi.ShortSeriesPvr
import app.norvator.tv.norvator.model.tvapi.ShortSeriesVod
import app.norvator.tv.norvator.model.tvapi.ShortShort
import app.norvator.tv.norvator.model.tvapi.ShortTrailer
import app.norvator.tv.norvator.model.tvapi.ShortVod
import com.google.gson.annotations.SerializedName

/**
 * An asset as the TV API sends it; [toShortAsset] makes the asset class its type names. Every
 * key may be missing.
 */
data class ShortAssetResponse(
    @SerializedName("id") val id: String?,
    @SerializedName("type") val type: AssetType?,
    @SerializedName("title") val title: String?,
    @SerializedName("label") val label: String?,
    @SerializedName("labelParams") val labelParams: List<String>?,
    @SerializedName("description") val description: String?,
    @SerializedName("images") val images: List<AssetImage>?,
    @SerializedName("overlays") val overlays: List<AssetOverlay>?,
    @SerializedName("deals") val deals: List<AssetDeal>?,
    @SerializedName("genres") val genres: List<AssetInfo>?,
    @SerializedName("formats") val formats: List<AssetInfo>?,
    @SerializedName("ratingCategories") val ratingCategories: List<String>?,
    @SerializedName("credits") val credits: List<AssetCredit>?,
    @SerializedName("qualities") val qualities: List<String>?,
    @SerializedName("downloadAvailable") val downloadAvailable: Boolean?,
    @SerializedName("statsAssetTitle") val statsAssetTitle: String?,
    @SerializedName("fullAsset") val fullAsset: Boolean?,
    @SerializedName("deepLink") val deepLink: Boolean?,
    @SerializedName("progressViewType") val progressViewType: ProgressViewType?,
    @SerializedName("showNextBroadcast") val showNextBroadcast: Boolean?,
    @SerializedName("highlighted") val highlighted: Boolean?,
    @SerializedName("live") val live: Boolean?,
    @SerializedName("age") val age: Int?,
    @SerializedName("pgAuthority") val pgAuthority: String?,
    @SerializedName("sportEvent") val sportEvent: Boolean?,
    @SerializedName("channelId") val channelId: String?,
    @SerializedName("channelTitle") val channelTitle: String?,
    @SerializedName("channelNumber") val channelNumber: Int?,
    @SerializedName("pinProtected") val pinProtected: Boolean?,
    @SerializedName("now") val now: ShortAssetResponse?,
    @SerializedName("start") val startTime: Long?,
    @SerializedName("end") val endTime: Long?,
    @SerializedName("episodeTimes") val episodeTimes: List<EpisodeTimes>?,
    @SerializedName("duration") val duration: Long?,
    @SerializedName("languages") val languages: List<String>?,
    @SerializedName("seriesId") val seriesId: String?,
    @SerializedName("seriesTitle") val seriesTitle: String?,
    @SerializedName("seriesSeason") val seriesSeason: String?,
    @SerializedName("seriesEpisode") val seriesEpisode: Int?,
    @SerializedName("seasonCount") val seasonCount: Int?,
    @SerializedName("parentId") val parentId: String?,
    @SerializedName("component") val component: String?,
    @SerializedName("componentTitle") val componentTitle: String?,
    @SerializedName("altText") val altText: String?,
    @SerializedName("internalTitle") val internalTitle: String?,
    @SerializedName("query") val query: String?
) {

    // Builds the concrete asset for type, passing each kind only the fields it uses. Most
    // arguments are positional, so they must follow each constructor's parameter order; a mismatch
    // between two parameters of the same type would still compile. A missing or UNKNOWN type gives
    // a PlaceholderAsset instead of failing.
    fun toShortAsset(): ShortAsset {
        // A missing id or title becomes an empty string, so every asset class gets non-null text
        // for both.
        val id = id.orEmpty()
        val title = title.orEmpty()
        // images is copied into a new ArrayList, so each asset gets its own mutable list; it is
        // empty when the key was missing.
        val images = ArrayList(images.orEmpty())
        // overlays is passed as received, or as an empty list when the key was missing.
        val overlays = overlays.orEmpty()
        // The when has no else branch, so it must cover every AssetType and null; a new AssetType
        // constant stops this from compiling until it gets a branch.
        return when (type) {
            // A channel converts its now programme recursively. deepLink becomes true only when
            // the JSON said true, while pinProtected and channelNumber stay nullable.
            AssetType.CHANNEL -> ShortChannel(
                id, title, label, description, images, overlays, deals, ratingCategories, deepLink == true,
                now = now?.toShortAsset(), pinProtected = pinProtected, channelNumber = channelNumber,
                pgAuthority = pgAuthority
            )
            // A guide programme: a missing start or end becomes 0L. For example, a programme with
            // start but no end gets an end time of 0.
            AssetType.EPG -> ShortEpg(
                id, title, label, labelParams, description, images, overlays, deals, ratingCategories, credits,
                deepLink == true, progressViewType, showNextBroadcast, channelId, channelTitle,
                startTime ?: 0L, endTime ?: 0L, seriesId, seriesTitle, seriesSeason, seriesEpisode,
                pgAuthority = pgAuthority, sportEvent = sportEvent
            )
            // A series of guide programmes: a missing age becomes 0, and missing
            // downloadAvailable, fullAsset, deepLink, highlighted and live become false.
            AssetType.EPG_SERIES -> ShortSeriesEpg(
                id, title, label, labelParams, description, images, overlays, deals, genres, formats,
                ratingCategories, credits, qualities, downloadAvailable == true, statsAssetTitle,
                fullAsset == true, deepLink == true, progressViewType, showNextBroadcast, channelId,
                age ?: 0, channelTitle, highlighted == true, live == true, episodeTimes = episodeTimes,
                pgAuthority = pgAuthority
            )
            // A VOD asset keeps duration nullable, unlike the start and end times of guide and
            // recording assets, which default to 0.
            AssetType.VOD -> ShortVod(
                id, title, label, labelParams, description, images, overlays, deals, ratingCategories, credits,
                qualities, downloadAvailable == true, deepLink == true, progressViewType, duration, languages,
                seriesId, seriesTitle, seriesSeason, seriesEpisode, pgAuthority = pgAuthority, sportEvent = sportEvent
            )
            // A VOD series keeps seasonCount as received, null when the key is missing.
            AssetType.VOD_SERIES -> ShortSeriesVod(
                id, title, label, labelParams, description, images, overlays, deals, ratingCategories, credits,
                deepLink == true, seasonCount, pgAuthority, sportEvent
            )
            // A trailer keeps parentId and duration as received, both possibly null.
            AssetType.TRAILER -> ShortTrailer(id, title, description, images, ratingCategories, parentId, duration, pgAuthority)
            // Navigation entries are the only kind that gets component, componentTitle, altText,
            // internalTitle and query.
            AssetType.NAV -> ShortNav(
                id, title, label, labelParams, images, overlays, component, componentTitle, altText, internalTitle, query
            )
            // ShortShort gets only id, title, description, images and parentId.
            AssetType.SHORT -> ShortShort(id, title, description, images, parentId)
            // A recording also gets 0 for a missing start or end time.
            AssetType.PVR -> ShortPvr(
                id, title, description, images, ratingCategories, channelId, channelTitle,
                startTime ?: 0L, endTime ?: 0L, pgAuthority
            )
            // A recording series gets no times, only its channel's id and title.
            AssetType.PVR_SERIES -> ShortSeriesPvr(id, title, description, images, channelId, channelTitle)
            // A bookmark keeps only id, title and images.
            AssetType.BOOKMARK -> ShortBookmark(id, title, images)
            // An UNKNOWN type and a missing type key both give a placeholder built from title and
            // images, so the caller still gets an asset instead of an exception.
            AssetType.UNKNOWN, null -> PlaceholderAsset(title, images)
        }
    }
}

/**
 * A page of assets of a query, with the cursor of the next page.
 */
data class AssetListResponse(
    @SerializedName("assets") val assets: List<ShortAssetResponse>?,
    @SerializedName("next") val next: String?,
    @SerializedName("seriesGrouped") val seriesGrouped: Boolean?,
    @SerializedName("playlist") val playlist: String?,
    @SerializedName("deletable") val deletable: String?
)

/**
 * What each asked channel airs now.
 */
data class EpgScheduleResponse(
    @SerializedName("channels") val channels: List<ChannelSchedule>?
)

/**
 * One channel's programmes in an EpgScheduleResponse; the programmes list may be missing.
 */
data class ChannelSchedule(
    @SerializedName("channelId") val channelId: String,
    @SerializedName("programs") val programs: List<ShortAssetResponse>?
)

/**
 * The asset to play after the current one, and how many seconds before the end to offer it.
 */
data class BingeWatchInfoResponse(
    @SerializedName("next") val next: ShortAssetResponse?,
    @SerializedName("countdown") val countdown: Int?
)
