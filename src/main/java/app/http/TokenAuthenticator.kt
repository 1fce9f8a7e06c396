/*
 * Acts as both the OkHttp interceptor and the authenticator. intercept attaches the stored bearer
 * token to each request. authenticate, which OkHttp calls on a 401, refreshes the session and
 * returns the request to retry. Refreshes are serialized on this instance, so 401s that arrive
 * together reuse a token another thread has already obtained. When no valid token results, a
 * backoff event with a 30 s delay is emitted and the request is not repeated.
 */
package app.http

import app.di.members.BackoffEvent
import app.di.members.SessionHandler
import app.norvator.tv.norvator.model.common.BackoffOSDData
import app.settings.store.UserPreferences
import app.token.TokenValidator
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * Adds the session token to the requests sent to [endpoint], and answers a 401 from there by
 * refreshing the session once and repeating the request with the new token. Requests to other
 * hosts never carry the token.
 */
class TokenAuthenticator(
    private val sessionHandler: SessionHandler,
    private val tokenValidator: TokenValidator,
    private val backoffEvent: BackoffEvent,
    private val sharedPrefs: UserPreferences,
    private val endpoint: String
) : Authenticator, Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val token = sharedPrefs.getSessionToken()
        // With no stored token, the request goes out unchanged and carries no Authorization
        // header.
        return chain.proceed(if (isForEndpoint(request) && token != null) request.withToken(token) else request)
    }

    override fun authenticate(route: Route?, response: Response): Request? {
        val request = response.request
        // A request that already failed after a refresh is not repeated again.
        if (!isForEndpoint(request) || response.priorResponse != null) return null
        // This is the token the failed request carried; it is compared below to tell whether the
        // stored token is already newer.
        val sentToken = request.header(AUTHORIZATION)?.removePrefix(BEARER)
        val token = synchronized(this) {
            val current = sharedPrefs.getSessionToken()
            // Another request may have refreshed the session while this one waited.
            if (current != null && current != sentToken && tokenValidator.isValid()) {
                current
            } else {
                // runBlocking holds the OkHttp thread, and the lock, until the refresh ends, so
                // other 401s wait for it instead of refreshing again.
                runBlocking { sessionHandler.refresh() }
                // A refreshed token that the validator rejects counts as no token.
                sharedPrefs.getSessionToken()?.takeIf { tokenValidator.isValid() }
            }
        }
        if (token == null) {
            // Asks the app to back off for 30,000 ms. Returning null makes OkHttp hand the 401 to
            // the caller.
            runBlocking { backoffEvent.emit(BackoffOSDData(null, RETRY_DELAY_MS)) }
            return null
        }
        return request.withToken(token)
    }

    /**
     * This is a plain prefix test on the full URL, so the scheme, host and any path in endpoint
     * must match character for character.
     */
    private fun isForEndpoint(request: Request): Boolean = request.url.toString().startsWith(endpoint)

    /**
     * header() replaces any Authorization header already set, so a retried request carries only
     * the new token.
     */
    private fun Request.withToken(token: String): Request =
        newBuilder().header(AUTHORIZATION, BEARER + token).build()

    private companion object {
        const val AUTHORIZATION = "Authorization"
        const val BEARER = "Bearer "
        const val RETRY_DELAY_MS = 30_000L
    }
}
