package app.norvator.tv.norvator.model.asset

import app.norvator.tv.norvator.model.tvapi.response.AssetLabelResponse
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A label shown on an asset tile, such as "new": its text or translation key and its colours.
 */
data class AssetLabel(
    @SerializedName("id") val id: String?,
    @SerializedName("label") val label: String?,
    @SerializedName("textColor") val textColor: String? = null,
    @SerializedName("backgroundColor") val backgroundColor: String? = null
) : Serializable

/**
 * A label telling when an asset airs, e.g. "tomorrow 20:15", as a translation key with its
 * parameters.
 */
data class TimeLabel(
    @SerializedName("label") val label: String?,
    @SerializedName("labelParams") val labelParams: List<String>? = null
) : Serializable

/**
 * A label the user switched on or off.
 */
data class UserLabel(
    @SerializedName("id") val id: String,
    @SerializedName("enabled") val enabled: Boolean
)

/**
 * The label definitions in force and the user's choices about them.
 */
data class AssetLabelsRules(
    val labels: List<AssetLabelResponse> = emptyList(),
    val userLabels: List<UserLabel> = emptyList()
)
