/*
 * Forces one User-Agent onto every request that passes through the OkHttp interceptor chain.
 */
package app.http

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends [userAgent] as the User-Agent of every request; by default the system's HTTP agent.
 */
class UserAgentInterceptor(
    private val userAgent: String = System.getProperty("http.agent") ?: "Android"
) : Interceptor {

    /**
     * header() replaces any User-Agent the request already had, rather than adding a second one.
     */
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build())
}
