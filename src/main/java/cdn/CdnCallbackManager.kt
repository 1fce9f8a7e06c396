/*
 * Holds at most one pending teardown URL. Setting a different URL, or calling reset, sends a
 * background GET to the pending one and forgets it, so each URL set is called once. Setting the
 * same URL again sends nothing.
 */
package cdn

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Calls the CDN's teardown URL of a stream once the stream stops playing.
 */
class CdnCallbackManager(private val okHttpClient: OkHttpClient) {
    private var teardown: String? = null

    /**
     * A new teardown URL replaces the previous one, which is called first.
     */
    fun setTeardown(url: String?) {
        if (url != teardown) reset()
        teardown = url
    }

    /**
     * Calls the pending teardown URL, if any.
     */
    fun reset() {
        val url = teardown ?: return
        teardown = null
        okHttpClient.newCall(Request.Builder().url(url).build()).enqueue(object : Callback {
            // The outcome is ignored; the response is closed to release its connection.
            override fun onFailure(call: Call, e: IOException) = Unit
            override fun onResponse(call: Call, response: Response) = response.close()
        })
    }
}
