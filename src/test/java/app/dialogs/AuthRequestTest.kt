/*
 * Tests the authorisation request helpers with a real OkHttp client and no network. The outer
 * interceptor records whether the chain is on the TV API host and hands over to proceedWithRetry.
 * The inner one throws the scripted failures one per attempt and then answers 200. A connect
 * failure is tried again; any other IOException is turned at once into a 400 with an invalid-token
 * challenge.
 */
package app.dialogs

import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.IOException
import java.net.ConnectException

class AuthRequestTest {

    /**
     * Counts calls into the inner interceptor, so it equals the number of attempts made.
     */
    private var attempts = 0
    private var onTvApiHost = false

    /** Sends a request through proceedWithRetry to a chain that first throws [failures], then answers 200. */
    private fun send(vararg failures: Exception): Response = OkHttpClient.Builder()
        .addInterceptor { chain ->
            onTvApiHost = chain.hasHost("tv.example")
            chain.request().proceedWithRetry(chain)
        }
        .addInterceptor { chain ->
            failures.getOrNull(attempts++)?.let { throw it }
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body("".toResponseBody()).build()
        }
        .build().newCall(Request.Builder().url("http://tv.example/v1/profile").build()).execute()

    @Test
    fun bearerTokenReplacesAnyEarlierAuthorization() {
        val request = Request.Builder().url("http://tv.example/").setAuthorization("Basic old").build().bearerRequest("abc")
        // headers returns every value of the header, so a single item proves the Basic value was
        // replaced rather than joined.
        assertEquals(listOf("Bearer abc"), request.headers("Authorization"))
    }

    @Test
    fun aConnectFailureIsTriedAgain() {
        assertEquals(200, send(ConnectException("refused")).code)
        assertEquals(2, attempts)
        assertEquals(true, onTvApiHost)
    }

    @Test
    fun anyOtherFailureGivesTheUnauthenticatedAnswerAtOnce() {
        val response = send(IOException("broken pipe"))
        assertEquals(1, attempts)
        assertEquals(400, response.code)
        assertEquals("Bearer error=\"invalid_token\"", response.header("Www-Authenticate"))
    }
}
