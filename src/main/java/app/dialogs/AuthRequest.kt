/*
 * Sends OkHttp requests with Bearer authorization and retries them through an interceptor chain.
 * The Request extensions replace the Authorization header, and a chain can be checked against an
 * expected host. Timed retries fall back to a locally built 400 invalid_token response when no
 * real response arrives.
 */
package app.dialogs

import app.norvator.tv.norvator.model.tvapi.NetworkException
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import java.net.ConnectException
import java.net.SocketTimeoutException

fun Request.Builder.setAuthorization(value: String): Request.Builder
{
    // Removing the header first keeps exactly one Authorization header, because addHeader alone
    // would add a second value.
    removeHeader("Authorization")
    addHeader("Authorization", value)
    return this
}

fun Request.Builder.setBearerAuth(token: String): Request.Builder
{
    return setAuthorization(String.format("%s %s", "Bearer", token))
}

fun Request.bearerRequest(token: String): Request
{
    return newBuilder().setBearerAuth(token).build()
}

fun Request.unauthenticatedResponse(): Response
{
    // This response is built locally and never sent. It has status 400, a Bearer invalid_token
    // challenge and an empty body.
    return Response.Builder().request(this)
            .addHeader("Www-Authenticate", "Bearer error=\"invalid_token\"")
            .code(400)
            .protocol(Protocol.HTTP_2)
            .message("")
            .body(ResponseBody.create(null, ""))
            .build()
}

fun Interceptor.Chain.hasHost(tvapiHost: String): Boolean
{
    return request().url.host == tvapiHost
}

fun Request.proceedWithRetry(chain: Interceptor.Chain): Response
{

    val retries = arrayOf(0)
    var responce: Response? = null
    do
    {
        try
        {
            responce = chain.proceed(this)
        } catch (e: Exception)
        {
            e.printStackTrace()
            // Only timeouts, refused connections and NetworkException are retried. Each waits
            // DELAY before the next try, so five failures spend 25 s sleeping.
            if (e is SocketTimeoutException || e is ConnectException || e is NetworkException)
            {
                retries[0]++
                Thread.sleep(DELAY)
            } else
            {
                break //TODO remove this?
            }
        }

    } while (responce == null && retries[0] < NUMBER_OF_ATTEMPTS)

    // Reached after a non-retryable exception or after all attempts fail.
    if (responce == null)
    {
        responce = unauthenticatedResponse()
    }
    return responce

}

private val DELAY = 5000L
private val NUMBER_OF_ATTEMPTS = 5

private val TAPI_ASPX = "tapi.aspx"
