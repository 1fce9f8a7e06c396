/*
 * Runs a MockWebServer for one test and points the app's endpoint preference at its "/v1/" URL.
 * Tests register canned JSON answers by method and path through answer(). The dispatcher records
 * every incoming request in a queue and replies with the matching answer, or with 404 when there
 * is none. takeRequest() then reads the recorded requests in the order they arrived. As a JUnit
 * rule, before() starts the server and rewrites the preference, and after() shuts the server down.
 */
package testing

import app.norvator.tv.norvator.ExApplication
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.rules.ExternalResource
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The TV API for a test: a local HTTP server that the app's endpoint preference points at, so the
 * app's own network code talks to it. A test says what each request path answers; other paths
 * answer 404. Use it as a JUnit rule after Robolectric has created the app.
 */
class TvApiServer : ExternalResource() {

    private val server = MockWebServer()
    /**
     * Keys look like "METHOD /v1/path". For example, answer("GET", "profile") stores the key "GET
     * /v1/profile". A later answer for the same method and path replaces the earlier one.
     */
    private val answers = ConcurrentHashMap<String, MockResponse>()
    private val received = LinkedBlockingQueue<RecordedRequest>()

    /** The base URL the app uses, ending in "/v1/". */
    val url: String get() = server.url("/v1/").toString()

    /** Answers "[method] /v1/[path]" (path without the query) with [body] and [code]. */
    fun answer(method: String, path: String, body: String = "", code: Int = 200) {
        answers["$method /v1/$path"] = MockResponse().setResponseCode(code).setBody(body)
            .setHeader("Content-Type", "application/json")
    }

    /** The next request the app sent, waiting up to five seconds; null when none came. */
    fun takeRequest(): RecordedRequest? = received.poll(5, TimeUnit.SECONDS)

    override fun before() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The request is recorded before the lookup, so requests that end in 404 are
                // queued too.
                received.add(request)
                // The encoded path leaves out the query, so GET /v1/profile?x=1 still finds "GET
                // /v1/profile". A path with characters that need escaping must be passed to
                // answer() already escaped.
                val path = request.requestUrl?.encodedPath ?: ""
                return answers["${request.method} $path"] ?: MockResponse().setResponseCode(404)
            }
        }
        server.start()
        ExApplication.appComponent().getUserPreferences().endpoint = url
    }

    override fun after() {
        server.shutdown()
    }
}
