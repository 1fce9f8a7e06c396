/*
 * Supplies fixed push credentials built from the injected app id and contact field id, and ignores
 * the community argument.
 */
package app.zenvoto

import app.norvator.tv.norvator.model.login.EmarsysCredentials

/**
 * The credentials of the app's push account, the same for every community.
 */
class EmarsysCredentialsProviderImpl(
    private val fieldId: Int,
    private val appId: String,
) : EmarsysCredentialsProvider {

    override fun getCredentials(community: String): EmarsysCredentials = EmarsysCredentials(appId, fieldId)
}
