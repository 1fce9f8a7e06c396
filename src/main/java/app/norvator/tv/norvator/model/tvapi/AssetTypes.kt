/*
 * Vocabulary for assets. AssetType names kinds of asset, StreamType and ProgressViewType describe
 * playback and rows, and the Serializable data classes carry asset details read by Gson. AssetType
 * can be read in two ways: Gson uses the SerializedName values and parse uses type. The two spell
 * every name the same, so keep them in step when adding a member. The nullable fields of the data
 * classes read as null when the key is missing.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

/**
 * Kind of an asset; [type] is the name the API and analytics use.
 */
enum class AssetType(val type: String) {
    /**
     * Gson reads these annotation names. A name not listed here reads as null rather than UNKNOWN,
     * so only parse falls back.
     */
    @SerializedName("channel") CHANNEL("channel"),
    @SerializedName("epg") EPG("epg"),
    @SerializedName("epgSeries") EPG_SERIES("epgSeries"),
    @SerializedName("vod") VOD("vod"),
    @SerializedName("vodSeries") VOD_SERIES("vodSeries"),
    @SerializedName("trailer") TRAILER("trailer"),
    @SerializedName("nav") NAV("nav"),
    @SerializedName("short") SHORT("short"),
    @SerializedName("pvr") PVR("pvr"),
    @SerializedName("pvrSeries") PVR_SERIES("pvrSeries"),
    @SerializedName("bookmark") BOOKMARK("bookmark"),
    @SerializedName("unknown") UNKNOWN("unknown");

    companion object {
        /**
         * Matches exactly and case-sensitively: "vodSeries" gives VOD_SERIES, while "VODSERIES" or
         * null gives UNKNOWN.
         */
        fun parse(type: String?): AssetType = values().firstOrNull { it.type == type } ?: UNKNOWN
    }
}

/**
 * Stream kinds a player tells apart.
 */
enum class StreamType {
    LIVE_TV,
    VOD
}

/**
 * How a row shows the asset progress: none, a bar, or the remaining time.
 */
enum class ProgressViewType {
    NONE,
    BAR,
    TIME_LEFT
}

/**
 * A genre, format or other tag of an asset.
 */
data class AssetInfo(
    @SerializedName("id") val id: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("label") val label: String?
) : java.io.Serializable

/**
 * A small image laid over the artwork, such as the owner's logo.
 */
data class AssetOverlay(
    @SerializedName("type") val type: String?,
    @SerializedName("url") val url: String?
) : java.io.Serializable

/**
 * An offer under which the asset can be watched.
 */
data class AssetDeal(
    @SerializedName("id") val id: String?,
    @SerializedName("type") val type: String?,
    @SerializedName("price") val price: String?,
    @SerializedName("validUntil") val validUntil: Long?
) : java.io.Serializable

/**
 * A person credited on the asset in a role, e.g. an actor or the director.
 */
data class AssetCredit(
    @SerializedName("role") val role: String,
    @SerializedName("name") val name: String,
    @SerializedName("id") val id: String?
) : java.io.Serializable

/**
 * When an episode of a series is broadcast, in milliseconds.
 */
data class EpisodeTimes(
    @SerializedName("start") val start: Long,
    @SerializedName("end") val end: Long
) : java.io.Serializable
