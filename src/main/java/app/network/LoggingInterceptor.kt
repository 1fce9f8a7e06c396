/*
 * An OkHttp interceptor that times each call through the rest of the chain and writes one log line
 * per request.
 */
package app.network

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs each request with its answer code and duration, and each request that failed to complete.
 */
class LoggingInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val start = System.nanoTime()
        val response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            Log.w(TAG, "${request.method} ${request.url} failed: ${e.message}")
            // Rethrown after logging, so the failure still reaches the caller unchanged.
            throw e
        }
        // Dividing nanoseconds by 1,000,000 gives whole milliseconds, so 2,500,000 ns logs as 2
        // ms.
        val tookMs = (System.nanoTime() - start) / 1_000_000
        Log.d(TAG, "${request.method} ${request.url} -> ${response.code} (${tookMs} ms)")
        return response
    }

    private companion object {
        const val TAG = "WebRequest"
    }
}
