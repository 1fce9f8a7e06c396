package app.norvator.tv.norvator.model.login.oro

import app.norvator.tv.norvator.model.tvapi_login.DeviceInfo
import com.google.gson.annotations.SerializedName

/**
 * Asks for an SMS code for a typed phone number.
 */
data class MsisdnLoginRequest(
    @SerializedName("deviceInfo") val deviceInfo: DeviceInfo,
    @SerializedName("msisdn") val msisdn: String?
)

/**
 * Asks for an SMS code for the phone number behind an MSISDN token.
 */
data class MsisdnTokenLoginRequest(
    @SerializedName("deviceInfo") val deviceInfo: DeviceInfo,
    @SerializedName("msisdnToken") val msisdnToken: String?
)

/**
 * Sends the typed SMS code with the token the code request returned.
 */
data class OroSMSLoginRequest(
    @SerializedName("deviceInfo") val deviceInfo: DeviceInfo,
    @SerializedName("ssoToken") val ssoToken: String?,
    @SerializedName("code") val code: String?
)
