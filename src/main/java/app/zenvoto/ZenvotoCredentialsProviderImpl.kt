package app.zenvoto

import app.norvator.tv.norvator.model.login.ZenvotoCredentials

/**
 * The credentials of the app's push account, the same for every community.
 */
class ZenvotoCredentialsProviderImpl(
    private val fieldId: Int,
    private val appId: String,
) : ZenvotoCredentialsProvider {

    override fun getCredentials(community: String): ZenvotoCredentials = ZenvotoCredentials(appId, fieldId)
}
