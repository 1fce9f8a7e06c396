/*
 * Models the JSON answer of a login step, which Gson reads, and the outcomes it can report.
 */
package app.norvator.tv.norvator.model.tvapi_login.response

import com.google.gson.annotations.SerializedName

/**
 * Answer of a login step: its outcome, the token it gave and the message to show.
 */
data class AuthenticationResponse(
    @SerializedName("ssoToken") val ssoToken: String?,
    @SerializedName("authenticationResult") val authenticationResult: AuthenticationResult?,
    @SerializedName("label") val label: String?,
    @SerializedName("statusCode") val statusCode: String?,
    @SerializedName("labelParams") val labelParams: List<String>?,
    @SerializedName("message") val message: String?
)

/**
 * Gson matches these constants by their exact names, such as "Success"; a value that matches none
 * leaves authenticationResult null.
 */
enum class AuthenticationResult {
    Proceed,
    Success,
    Pending,
    Invalid,
    Error,
    Failed,
    Fatal
}
