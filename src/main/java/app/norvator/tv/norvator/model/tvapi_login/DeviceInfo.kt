package app.norvator.tv.norvator.model.tvapi_login

import com.google.gson.annotations.SerializedName

/**
 * The device as login requests and analytics describe it.
 */
data class DeviceInfo(
    @SerializedName("deviceId") val deviceId: String,
    @SerializedName("deviceName") val deviceName: String?,
    @SerializedName("deviceType") val deviceType: String?,
    @SerializedName("model") val model: String?,
    @SerializedName("manufacturer") val manufacturer: String?,
    @SerializedName("osVersion") val osVersion: String?,
    @SerializedName("appVersion") val appVersion: String?
)
