/*
 * Describes one playable media stream as returned in a JSON response. Each property is bound to
 * its JSON key through Gson's @SerializedName, so renaming a Kotlin property does not change the
 * wire format. Only url and mediaType are declared non-null, and every other field may be absent
 * from the payload. Implementing Serializable lets the whole object be written with Java
 * serialization, which requires every nested value it holds, such as the DRM, restriction and
 * timeline objects, to be serializable as well.
 */
package app.norvator.tv.norvator.model.player.response

import app.norvator.tv.norvator.model.player.EventTimeline
import app.norvator.tv.norvator.model.player.MediaCdnCallbacks
import app.norvator.tv.norvator.model.player.MediaDRMInfo
import app.norvator.tv.norvator.model.player.MediaHeartBeat
import app.norvator.tv.norvator.model.player.PlaybackRestrictions
import app.norvator.tv.norvator.model.player.TvApiSubtitles
import app.norvator.tv.norvator.model.ppl.MediaMyCanal
import app.norvator.tv.norvator.model.tvapi.response.CuePoint
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson fills this class field by field and bypasses Kotlin's null checks, so callers depend on the
 * payload supplying url and mediaType. When "ssai" is missing, the field reads false because that
 * is the primitive default, not because the declared default was applied.
 */
data class MediaUrl(
    @SerializedName("url")
    val url: String,
    @SerializedName("mediaType")
    val mediaType: String,
    @SerializedName("drm")
    val drm: MediaDRMInfo?,
    @SerializedName("cuePoint")
    val cuePoint: CuePoint?,
    @SerializedName("minPosition")
    val minPosition: CuePoint?,
    @SerializedName("maxPosition")
    val maxPosition: CuePoint?,
    @SerializedName("startOverlap")
    val startOverlap: Int?,
    @SerializedName("endOverlap")
    val endOverlap: Int?,
    @SerializedName("restartBuffer")
    val restartBuffer: Int?,
    @SerializedName("marker")
    val marker: ShortStopMarker?,
    @SerializedName("start")
    val start: String?,
    @SerializedName("statsBlob")
    val statsBlob: String?,
    @SerializedName("restrictions")
    val restrictions: PlaybackRestrictions?,
    @SerializedName("subtitles")
    val subtitles: List<TvApiSubtitles>?,
    @SerializedName("externalId")
    val externalId: String?,
    @SerializedName("statsSessionId")
    val statsSessionId: String?,
    @SerializedName("statsAssetType")
    val statsAssetType: String?,
    @SerializedName("statsAssetTitle")
    val statsAssetTitle: String?,
    @SerializedName("statsChannelName")
    val statsChannelName: String?,
    @SerializedName("statsOwnerName")
    val statsOwnerName: String?,
    @SerializedName("eventTimeline")
    val eventTimeline: EventTimeline?,
    @SerializedName("heartbeat")
    val heartbeat: MediaHeartBeat?,
    @SerializedName("continueFrom")
    val continueFrom: String?,
    @SerializedName("ssai")
    val ssai: Boolean = false,
    @SerializedName("cdnCallbacks")
    val cdnCallbacks: MediaCdnCallbacks?,
    @SerializedName("myCanal")
    val myCanal: MediaMyCanal?,
) : Serializable
