package app.norvator.tv.norvator.model.login

import com.google.gson.annotations.SerializedName

/**
 * Extra session settings sent with the login response.
 */
data class SessionParams(
    @SerializedName("region") val region: String?,
    @SerializedName("country") val country: String?,
    @SerializedName("language") val language: String?
)
