/*
 * Tests that a push token is tagged with the account id by a POST to the server's tags path. The
 * first test builds the initializer from the app scope, the stored preferences, the handler and
 * the IO dispatcher. It registers one token before an account id is stored and one after, and
 * expects only the second to arrive, form-encoded with token and tag. The second test calls the
 * handler directly and expects a 500 answer to come out as an IOException.
 */
package app.core

import app.norvator.tv.norvator.ExApplication
import di.firebase.FirebaseInitializer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.TvApiServer
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class TokenTagHandlerImplTest {

    @get:Rule
    val tvApi = TvApiServer()

    private val component get() = ExApplication.appComponent()

    @Test
    fun pushTokenIsTaggedWithTheAccountOnceThereIsOne() {
        tvApi.answer("POST", "tags")
        val prefs = component.getUserPreferences()
        val initializer = FirebaseInitializer(
            component.applicationScope, prefs, TokenTagHandlerImpl(component.webRequest, tvApi.url + "tags"), Dispatchers.IO
        )

        initializer.registerToken("token-before-login")
        prefs.setAccountId("account-1")
        initializer.registerToken("token-1")

        // Only one request is read. The first request taken already carries the later token, so
        // the registration made before login sent nothing.
        val request = tvApi.takeRequest()!!
        assertEquals("POST", request.method)
        assertEquals("token=token-1&tag=account-1", request.body.readUtf8())
    }

    @Test
    fun refusedTaggingFails() {
        tvApi.answer("POST", "tags", code = 500)
        val handler = TokenTagHandlerImpl(component.webRequest, tvApi.url + "tags")
        // registerToken suspends and assertThrows takes a plain block, so runBlocking sits inside
        // the lambda.
        assertThrows(IOException::class.java) { runBlocking { handler.registerToken("token-1", "account-1") } }
    }
}
