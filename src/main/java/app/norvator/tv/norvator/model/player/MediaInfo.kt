/*
 * Gson models for stream metadata. Nearly every field is nullable, so a missing key reads as null
 * and callers must handle it. getRefreshDrm wraps MediaDRMInfo's refreshToken into a
 * RefreshDRMRequest; without a token, no renewal request is built. StreamInterval's smartlibAd
 * reads as false when absent. The Serializable types can be carried in a Bundle or an Intent
 * extra.
 */
package app.norvator.tv.norvator.model.player

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * DRM of a stream: the licence server, and after how many seconds the licence must be renewed
 * with the refresh token.
 */
data class MediaDRMInfo(
    @SerializedName("type") val type: String?,
    @SerializedName("licenseUrl") val licenseUrl: String?,
    @SerializedName("refreshAfter") val refreshAfter: Int?,
    @SerializedName("refreshToken") val refreshToken: String?
) : Serializable

/**
 * Calls the CDN asks for; teardown is called when playback ends.
 */
data class MediaCdnCallbacks(
    @SerializedName("teardown") val teardown: String?
) : Serializable

/**
 * Concurrency heartbeat: where to report and how often, in seconds.
 */
data class MediaHeartBeat(
    @SerializedName("url") val url: String?,
    @SerializedName("interval") val interval: Int?
) : Serializable

/**
 * What the user may do with the stream.
 */
data class PlaybackRestrictions(
    @SerializedName("seek") val seek: Boolean?,
    @SerializedName("pause") val pause: Boolean?,
    @SerializedName("fastForward") val fastForward: Boolean?
) : Serializable

/**
 * An external subtitle file.
 */
data class TvApiSubtitles(
    @SerializedName("url") val url: String,
    @SerializedName("language") val language: String?,
    @SerializedName("mimeType") val mimeType: String?
) : Serializable

/**
 * Blackouts of an asset: periods in which it may not be played.
 */
data class BlackoutResponse(
    @SerializedName("blackouts") val blackouts: List<Blackout>?
)

/**
 * One blackout period between start and end, with an optional label.
 */
data class Blackout(
    @SerializedName("start") val start: Long,
    @SerializedName("end") val end: Long,
    @SerializedName("label") val label: String?
)

/**
 * A stretch of the stream: programme or commercial, from start to end in milliseconds.
 */
data class StreamInterval(
    @SerializedName("type") val type: String?,
    @SerializedName("start") val start: Long,
    @SerializedName("end") val end: Long,
    @SerializedName("smartlibAd") val isSmartlibAd: Boolean = false
)

/**
 * An error the stream-analytics library reports instead of a URL.
 */
data class SmartLibError(
    val code: Int,
    val string: String?
)
