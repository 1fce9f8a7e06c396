/*
 * Runs ReceiptVerifier against a local TvApiServer. The verifier finds its receipt endpoint in the
 * provision answer, posts the order id, purchase and token there, and turns the reply into a
 * Result. The tests cover a receipt that is accepted, one that is refused with its label kept, and
 * a provision with no Receipt endpoint.
 */
package app.dialogs

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.payment.PurchaseResponse
import app.norvator.tv.norvator.model.payment.ReceiptData
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.TvApiServer

@RunWith(RobolectricTestRunner::class)
class ReceiptVerifierTest {

    @get:Rule
    val tvApi = TvApiServer()

    /**
     * Builds the verifier from the component's HTTP client, Gson and provision repository, and
     * blocks on the suspend call so each test can assert on the Result directly.
     */
    private fun verify(): Result<PurchaseResponse> {
        val component = ExApplication.appComponent()
        return runBlocking {
            ReceiptVerifier(component.httpClient, component.gson, component.provisionRepository)
                .verifyReceipt(ReceiptData("order-1", "purchase", "token-1"))
        }
    }

    private fun receiptAnswers(code: Int, body: String) {
        // The Receipt function in the provision points back at this server, so the verifier's POST
        // arrives here.
        tvApi.answer("GET", "provision", """{"authentication":[{"function":"Receipt","endpoint":"${tvApi.url}receipt"}]}""")
        tvApi.answer("POST", "receipt", body, code)
    }

    @Test
    fun theReceiptIsPostedAndTheServersVerdictReturned() {
        receiptAnswers(200, """{"valid":true,"productId":"gold"}""")
        assertEquals(PurchaseResponse(true, "gold", null), (verify() as SuccessResult).data)
        // Earlier requests, such as the provision fetch, are skipped until the receipt POST
        // appears. The three receipt fields arrive nested under payment.
        val posted = generateSequence { tvApi.takeRequest() }.first { it.path == "/v1/receipt" }.body.readUtf8()
        assertEquals("""{"payment":{"orderId":"order-1","purchase":"purchase","purchaseToken":"token-1"}}""", posted)
    }

    @Test
    fun aRefusedReceiptIsAnError() {
        receiptAnswers(403, """{"errorLevel":"error","label":"sg.ui.purchase.refused"}""")
        assertEquals("sg.ui.purchase.refused", (verify() as NorvatorErrorResult).error.label)
    }

    @Test
    fun withoutAReceiptEndpointNothingIsVerified() {
        // No answers are registered here, so the provision offers no Receipt endpoint.
        assertTrue(verify() is ErrorResult)
    }
}
