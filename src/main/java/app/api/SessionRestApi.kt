/*
 * Three suspend GETs without arguments; each answer is parsed into its model, and a failing call
 * throws to the caller.
 */
package app.api

import app.core.DeviceProfile
import app.entitlements.Entitlements
import app.provision.Provision
import retrofit2.http.GET

/**
 * The session endpoints of the TV API: what the session may use and what the user is entitled to.
 */
interface SessionRestApi {

    @GET("provision")
    suspend fun getProvision(): Provision

    @GET("entitlements")
    suspend fun getEntitlements(): Entitlements

    @GET("profile")
    suspend fun getDeviceProfile(): DeviceProfile
}
