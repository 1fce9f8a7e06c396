/*
 * Gson request bodies. MediaParametersFactory fills the media parameters, and getRefreshDrm builds
 * the DRM refresh from the current token.
 */
package app.norvator.tv.norvator.model.player.requests

import com.google.gson.annotations.SerializedName

data class MediaParametersRequest(
    @SerializedName("drm") val drm: List<String>,
    @SerializedName("protocols") val protocols: List<String>
)

/**
 * Asks for a renewed DRM licence with the token of the current one.
 */
data class RefreshDRMRequest(
    @SerializedName("refreshToken") val refreshToken: String
)
