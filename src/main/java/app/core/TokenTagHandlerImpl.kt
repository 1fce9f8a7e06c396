/*
 * Posts the token and tag as a form to the configured URL on the IO dispatcher, and throws when
 * the send fails.
 */
package app.core

import app.network.WebRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * Registers a push token under a tag with the service at [tagServiceUrl]. A flavour that sets no
 * URL has no tagging service, and nothing is sent.
 */
class TokenTagHandlerImpl(
    webRequest: WebRequest,
    private val tagServiceUrl: String
) : TokenTagHandler {

    /**
     * Built on the first send, so it is never created while the URL is blank.
     */
    private val client by lazy { OkHttpClient() }

    override suspend fun registerToken(token: String, tag: String) {
        if (tagServiceUrl.isBlank()) return
        val body = FormBody.Builder().add("token", token).add("tag", tag).build()
        val request = Request.Builder().url(tagServiceUrl).post(body).build()
        withContext(Dispatchers.IO) {
            // use closes the response; a non-2xx answer, e.g. 503, throws an IOException naming
            // the code, as do network errors from execute.
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("Token tagging failed with HTTP ${response.code}")
            }
        }
    }
}
