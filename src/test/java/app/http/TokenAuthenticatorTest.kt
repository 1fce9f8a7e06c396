/*
 * Checks the app's HTTP client against the TvApiServer. The session token is sent only on TV API
 * requests. A 401 makes the client refresh the session through provision and repeat the request
 * once. An expired token makes it emit a backoff event instead of repeating.
 */
package app.http

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.common.BackoffOSDData
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import okhttp3.Request
import okhttp3.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.TvApiServer
import testing.loggedIn

@RunWith(RobolectricTestRunner::class)
class TokenAuthenticatorTest {

    @get:Rule
    val tvApi = TvApiServer()

    private val component get() = ExApplication.appComponent()

    /**
     * Executes the call synchronously and closes the body at once, since only status codes and
     * prior responses are read afterwards.
     */
    private fun send(url: String): Response =
        component.httpClient.newCall(Request.Builder().url(url).build()).execute().apply { close() }

    @Test
    fun onlyTvApiRequestsCarryTheSessionToken() {
        loggedIn("token-1")
        tvApi.answer("GET", "profile", "{}")

        send(tvApi.url + "profile")
        // Removing the "v1/" suffix from the server URL gives a path on the same server but
        // outside the TV API. That request must go out without an Authorization header.
        send(tvApi.url.removeSuffix("v1/") + "elsewhere")

        assertEquals("Bearer token-1", tvApi.takeRequest()!!.getHeader("Authorization"))
        assertNull(tvApi.takeRequest()!!.getHeader("Authorization"))
    }

    @Test
    fun refusedRequestIsRepeatedOnceAfterTheSessionIsRefreshed() {
        loggedIn("token-1")
        tvApi.answer("GET", "profile", code = 401)

        val response = send(tvApi.url + "profile")

        // The repeat and the first try both get 401. A single priorResponse with none before it
        // shows exactly one retry, and the server saw profile, provision and profile in that
        // order.
        assertEquals(401, response.code)
        assertEquals(401, response.priorResponse!!.code)
        assertNull(response.priorResponse!!.priorResponse)
        val paths = List(3) { tvApi.takeRequest()!!.path }
        assertEquals(listOf("/v1/profile", "/v1/provision", "/v1/profile"), paths)
    }

    @Test
    fun expiredSessionRaisesABackoffInsteadOfRepeating() = runBlocking {
        loggedIn("token-1")
        // Sets the token expiry one second in the past, so the session counts as expired.
        component.getUserPreferences().setTokenExpiry(System.currentTimeMillis() - 1_000L)
        tvApi.answer("GET", "profile", code = 401)
        // The collector starts UNDISPATCHED, so it is already waiting on backoffEvent before the
        // request runs. The blocking request runs on Dispatchers.IO, away from the runBlocking
        // thread.
        val backoff = async(start = CoroutineStart.UNDISPATCHED) { component.backoffEvent.first() }

        val response = withContext(Dispatchers.IO) { send(tvApi.url + "profile") }

        assertEquals(401, response.code)
        assertNull(response.priorResponse)
        // The backoff carries no message and a 30_000 ms delay, and is awaited for at most 5 s.
        assertEquals(BackoffOSDData(null, 30_000L), withTimeout(5_000) { backoff.await() })
    }
}
