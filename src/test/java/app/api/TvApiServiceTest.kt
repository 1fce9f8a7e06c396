/*
 * Fires eight TvApiService calls at the TvApiServer rule's server, then takes the recorded
 * requests back in order and compares each method and path.
 */
package app.api

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.player.requests.MediaParametersRequest
import app.norvator.tv.norvator.model.player.requests.RefreshDRMRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.TvApiServer

@RunWith(RobolectricTestRunner::class)
class TvApiServiceTest {

    @get:Rule
    val tvApi = TvApiServer()

    @Test
    fun eachCallGoesToItsPathUnderTheEndpoint() {
        val service = ExApplication.appComponent().tvApiService
        val calls: List<suspend () -> Any> = listOf(
            { service.getFavourites() },
            { service.refreshDrm(RefreshDRMRequest("r")) },
            { service.getAssets("new", limit = 5) },
            { service.getSchedule("c1,c2") },
            { service.getBlackouts("a b") },
            { service.playAsset("a1", MediaParametersRequest(listOf("widevine"), listOf("dash"))) },
            { service.getNextBingeWatch("a1", "p1") },
            { service.getAsset("a1") },
        )
        // runCatching drops every result and failure, since only the outgoing request is checked;
        // runBlocking runs the calls one at a time, so requests arrive in list order.
        calls.forEach { call -> runBlocking { runCatching { call() } } }
        // The expected paths show percent-encoding: the comma in "c1,c2" is sent as %2C and the
        // space in "a b" as %20, and the named limit becomes a query parameter.
        assertEquals(
            listOf(
                "GET /v1/favourites", "POST /v1/refreshdrm", "GET /v1/assets?query=new&limit=5",
                "GET /v1/schedule/now?channels=c1%2Cc2", "GET /v1/assets/a%20b/blackouts", "POST /v1/assets/a1/play",
                "GET /v1/assets/a1/next?playlist=p1", "GET /v1/assets/a1",
            ),
            calls.map { tvApi.takeRequest()!!.let { "${it.method} ${it.path}" } }
        )
    }
}
