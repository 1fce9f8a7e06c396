/*
 * Checks that the user info flow joins the products and offers from the entitlements answer with
 * the community name stored in the preferences. The holder is built over the app's entitlements
 * controller. Its first emitted value is awaited under a five-second timeout, so a flow that never
 * emits fails the test instead of hanging it.
 */
package app.core

import app.entitlements.Offer
import app.entitlements.Product
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.UserInfoModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.TvApiServer
import testing.loggedIn

@RunWith(RobolectricTestRunner::class)
class UserInfoHolderTest {

    @get:Rule
    val tvApi = TvApiServer()

    @Test
    fun userInfoJoinsTheEntitlementsWithTheCommunityName() = runBlocking {
        loggedIn()
        tvApi.answer("GET", "entitlements", """{"products":[{"id":"p1"}],"offers":[{"id":"o1"}]}""")
        val component = ExApplication.appComponent()
        val prefs = component.getUserPreferences()
        prefs.communityName = "anna@example.org"

        val info = withTimeout(5_000) { UserInfoHolder(component.entitlementsController, prefs).userInfo.first() }

        assertEquals(UserInfoModel(listOf(Product("p1")), listOf(Offer("o1")), "anna@example.org"), info)
    }
}
