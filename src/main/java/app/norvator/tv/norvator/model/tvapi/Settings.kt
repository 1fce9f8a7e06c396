package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

/**
 * The account's parental settings: whether the control is on and the guidance age.
 */
data class Settings(
    @SerializedName("parentalControlEnabled") val parentalControlEnabled: Boolean,
    @SerializedName("valleNorAge") val valleNorAge: Int
)
