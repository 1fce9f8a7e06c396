/*
 * Holds the login models: the functions a provision can name an endpoint for, the single sign-on
 * token strategy with its issue time, and the status, token and message of an XML answer.
 */
package app.norvator.tv.norvator.model.tvapi.provision.auth

import com.google.gson.annotations.SerializedName

/**
 * Functions the provision names an endpoint for.
 */
enum class AuthenticationFunction {
    SignIn,
    SignUp,
    Register,
    Sso,
    Demo,
    Receipt,
    OrangeSmsLogin
}

/**
 * How a login proves who the user is.
 */
sealed class SSOTokenStrategy {
    /**
     * A single sign-on token and the time in milliseconds it was issued.
     */
    data class SSOToken(val token: String, val timestamp: Long) : SSOTokenStrategy()
}

/**
 * An authentication answer sent as XML.
 */
data class XmlAuthResponse(
    @SerializedName("status") val status: String?,
    @SerializedName("token") val token: String?,
    @SerializedName("message") val message: String?
)
