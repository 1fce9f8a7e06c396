/*
 * Declares one suspending call that registers a token under a tag.
 */
package app.core

interface TokenTagHandler {
    suspend fun registerToken(token: String, tag: String)
}
