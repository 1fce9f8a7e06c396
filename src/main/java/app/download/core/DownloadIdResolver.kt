/*
 * Builds per-user download IDs by appending the user's GUID, or the account ID when the GUID is
 * null.
 */
package app.download.core

import app.norvator.tv.norvator.model.account.UserDataProvider

class DownloadIdResolver(private val userDataProvider: UserDataProvider) {

    fun appendUserId(downloadID: String): String =
            downloadID + getUserIdentifier()

    fun getUserIdentifier(): String =
            userDataProvider.userGUID ?: userDataProvider.userAccountId
}
