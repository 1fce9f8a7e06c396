/*
 * Holds a login response read from JSON by Gson, which maps each key named in SerializedName onto
 * a constructor property. It carries session identity, branding, tokens, flags and optional
 * session params, and shares the raw token only wrapped as an Expirable whose lifetime comes from
 * token_expiry.
 */
package app.norvator.tv.norvator.model.login

import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.common.expireIn

import com.google.gson.annotations.SerializedName

/**
 * The token stays private, so callers can reach it only through expirableToken, which calls
 * expireIn on every read. For example, token_expiry 3600 gives expireIn(token, 3600).
 */
data class TvApiLoginResult(
    @SerializedName("token") private val token: String = "",
    @SerializedName("reload") val reload: Boolean?,
    @SerializedName("userName") val userName: String,
    @SerializedName("communityName") val communityName: String,
    @SerializedName("brandName") val brandName: String,
    @SerializedName("consent") val hasConsentBeenGiven: Boolean,
    @SerializedName("language") val lang: String?,
    @SerializedName("ssoToken") val ssoToken: String?,
    @SerializedName("refreshToken") val refreshToken: String?,
    @SerializedName("demo") val demo: Boolean?,
    @SerializedName("token_expiry") val tokenExpirySeconds: Int?,
    @SerializedName("params") val params: SessionParams?,
    @SerializedName("resellerId") val resellerId: String?,
    @SerializedName("update") val update: Boolean?,
    @SerializedName("userLogin") val userLogin: String?,
    @SerializedName("userId") val userGUID: String?,
    @SerializedName("countryCode") val countryCode: String?,
    @SerializedName("subscriberId") val subscriberId: String?,
    @SerializedName("passToken") val passToken: String?
) {

    // Without an expiry from the server the token never expires.
    val expirableToken: Expirable<String>
        get() = expireIn(token, tokenExpirySeconds ?: Int.MAX_VALUE)

}
