package app.norvator.tv.norvator.model.ppl

import com.google.gson.annotations.SerializedName

/**
 * The JSON keys are exactly the SerializedName strings, so renaming the properties leaves the wire
 * format unchanged.
 */
data class PPLInData(
    @SerializedName("Token") val token: String,
    @SerializedName("DeviceKey") val deviceKey: String,
    @SerializedName("apV ") val appVersion: String,
    @SerializedName("deT ") val deviceType: String,
    @SerializedName("osV") val osVersion: String,
    @SerializedName("neT") val networkType: String,
    @SerializedName("coT") val contentType: String,
    @SerializedName("viL") val videoList: List<PPLVideoData>,
)
