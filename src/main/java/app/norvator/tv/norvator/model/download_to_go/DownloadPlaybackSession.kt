package app.norvator.tv.norvator.model.download_to_go

import com.google.gson.annotations.SerializedName

/**
 * A viewing of downloaded content, kept until it can be reported: which asset, when it was
 * watched and up to which position, in milliseconds.
 */
data class DownloadPlaybackSession(
    @SerializedName("assetId") val assetId: String,
    @SerializedName("startedAt") val startedAt: Long,
    @SerializedName("endedAt") val endedAt: Long,
    @SerializedName("position") val position: Long
)
