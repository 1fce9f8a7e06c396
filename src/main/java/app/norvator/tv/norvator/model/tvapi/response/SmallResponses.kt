package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A position in a stream in seconds, such as where playback may start or must end.
 */
data class CuePoint(
    @SerializedName("position") val position: Long?
) : Serializable

/**
 * The asset a "more" link of a discovery row opens.
 */
data class DiscoveryRowMore(
    @SerializedName("assetId") val assetId: String?,
    @SerializedName("label") val label: String?
)

/**
 * A label the server defines for assets, e.g. "new": its text key, colours and the rule that
 * attaches it.
 */
data class AssetLabelResponse(
    @SerializedName("id") val id: String,
    @SerializedName("label") val label: String?,
    @SerializedName("textColor") val textColor: String?,
    @SerializedName("backgroundColor") val backgroundColor: String?,
    @SerializedName("rule") val rule: String?,
    @SerializedName("priority") val priority: Int?
)
