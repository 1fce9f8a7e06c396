/*
 * Checks the entitlements controller against server answers after a login. After a load, a channel
 * is playable when it has no deals or when any of its deal ids matches an offer the user holds. A
 * reload that fails returns null, and the controller keeps the entitlements it already had.
 */
package app.entitlements

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.AssetDeal
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.TvApiServer
import testing.loggedIn

@RunWith(RobolectricTestRunner::class)
class EntitlementsControllerTest {

    @get:Rule
    val tvApi = TvApiServer()

    /**
     * Builds a channel whose deals are svod deals with the given ids and no price.
     */
    private fun channel(vararg dealIds: String) =
        ShortChannel("ch-1", "Channel", deals = dealIds.map { AssetDeal(it, "svod", null, null) })

    @Test
    fun assetPlaysOnlyThroughAnOfferTheUserHoldsAndAFailedReloadKeepsThem() = runBlocking {
        loggedIn()
        val controller = ExApplication.appComponent().entitlementsController
        tvApi.answer("GET", "entitlements", """{"products":[],"offers":[{"id":"offer-1"}]}""")
        val entitlements = controller.getEntitlements()!!

        // A channel with no deals plays. With offer-2 and offer-1, one match is enough. With only
        // offer-2, it does not play.
        assertTrue(entitlements.isEntitledToPlay(channel()))
        assertTrue(entitlements.isEntitledToPlay(channel("offer-2", "offer-1")))
        assertFalse(entitlements.isEntitledToPlay(channel("offer-2")))

        // A 500 answer makes refresh return null, while getEntitlements still returns a value
        // equal to the earlier one.
        tvApi.answer("GET", "entitlements", code = 500)
        assertNull(controller.refresh())
        assertEquals(entitlements, controller.getEntitlements())
    }
}
