/*
 * Posts this device's info and the optional provision data to the endpoint the caller gives, and
 * returns the parsed authentication response as a Result without throwing.
 */
package auth

import app.device.DeviceInfoProvider
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi_login.DeviceInfo
import app.norvator.tv.norvator.model.tvapi_login.response.AuthenticationResponse
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import okhttp3.OkHttpClient

/**
 * Signs this device in to the demo account, at the provision's demo endpoint.
 */
class DemoAuthenticator(
    private val okHttpClient: OkHttpClient,
    private val gson: Gson,
    private val deviceInfoProvider: DeviceInfoProvider,
) {
    /**
     * The JSON field names come from the SerializedName annotations.
     */
    private data class DemoRequest(
        @SerializedName("deviceInfo") val deviceInfo: DeviceInfo,
        @SerializedName("provisionData") val provisionData: String?,
    )

    suspend fun authenticate(endpoint: String, provisionData: String?): Result<AuthenticationResponse> =
        okHttpClient.postForResult(gson, endpoint, DemoRequest(deviceInfoProvider.getDeviceInfo(), provisionData), AuthenticationResponse::class.java)
}
