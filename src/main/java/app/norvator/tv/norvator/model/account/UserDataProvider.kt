/*
 * A read-only contract. Implementations must supply every id and version, and only userGUID may be
 * absent.
 */
package app.norvator.tv.norvator.model.account

/**
 * Who and what is using the app: the user's ids and the device and build identity.
 */
interface UserDataProvider {
    val userGUID: String?
    val userAccountId: String
    val osVersion: String
    val apiVersion: Int

    fun getDeviceId(): String

    fun getApplicationVersion(): String
}
