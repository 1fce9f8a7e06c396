/*
 * Gson-mapped, all non-null request body whose fields go out under short keys, such as passToken
 * as Token and userId as DeviceKey, with the PPLVideoData list sent under viL.
 */
package app.norvator.tv.norvator.model.ppl

import com.google.gson.annotations.SerializedName

data class PPLInData(
    @SerializedName("Token") val passToken: String,
    @SerializedName("DeviceKey") val userId: String,
    @SerializedName("apV") val appVersion: String,
    @SerializedName("deT") val deviceType: String,
    @SerializedName("osV") val os: String,
    @SerializedName("neT") val network: String,
    @SerializedName("coT") val providerType: String,
    @SerializedName("viL") val videos: List<PPLVideoData>,
)
