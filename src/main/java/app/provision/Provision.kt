/*
 * Gson-annotated models of the provision answer: the session facts, the endpoint of each
 * authentication function, and the sign-up and region options. Each default equals its type's JVM
 * zero value (false, 0 or null), so a field holds the same value whether or not the Kotlin
 * constructor ran.
 */
package app.provision

import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi.provision.RegionItem
import com.google.gson.annotations.SerializedName

/**
 * What the TV API provisions for this session: the session facts and the endpoint of each
 * authentication function.
 */
data class Provision(
    @SerializedName("session") val session: ProvisionSession?,
    @SerializedName("authentication") val authentication: List<AuthenticationEndpoint>?,
    @SerializedName("preferSignUp") val preferSignUp: Boolean = false,
    @SerializedName("regions") val regions: List<RegionItem>? = null
)

/**
 * Both fields may be null and have no default, so each must be passed when the class is built in
 * code.
 */
data class ProvisionSession(
    @SerializedName("geoCountryCode") val geoCountryCode: String?,
    @SerializedName("provisionData") val provisionData: String?
)

/**
 * The endpoint of one authentication function. forcedRefresh and forcedRefreshDelay (seconds) are
 * given for the single sign-on function.
 */
data class AuthenticationEndpoint(
    @SerializedName("function") val function: AuthenticationFunction?,
    @SerializedName("endpoint") val endpoint: String?,
    @SerializedName("forcedRefresh") val forcedRefresh: Boolean = false,
    @SerializedName("forcedRefreshDelay") val forcedRefreshDelay: Int = 0
)
