/*
 * Abstracts where the push service credentials come from, looked up by community name.
 */
package app.zenvoto

import app.norvator.tv.norvator.model.login.EmarsysCredentials

interface EmarsysCredentialsProvider {

    /**
     * Credentials are looked up per community; callers must handle a null result.
     */
    fun getCredentials(community: String): EmarsysCredentials?

}
