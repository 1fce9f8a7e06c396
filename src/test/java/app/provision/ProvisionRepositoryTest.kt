/*
 * Runs the provision repository under Robolectric against the scripted TV API server. The first
 * test checks that a successful fetch is followed by a settings request, and that a failed fetch
 * returns null while the last good provision still answers queries. The second test guards against
 * the main thread deadlocking when it blocks on a fetch while another fetch, started on that
 * thread, is still in flight.
 */
package app.provision

import app.norvator.tv.norvator.ExApplication
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.TvApiServer
import testing.loggedIn

@RunWith(RobolectricTestRunner::class)
class ProvisionRepositoryTest {

    @get:Rule
    val tvApi = TvApiServer()

    @Test
    fun freshProvisionReloadsTheSettingsAndAFailedOneKeepsTheLast() = runBlocking {
        loggedIn()
        val repository = ExApplication.appComponent().provisionRepository
        tvApi.answer(
            "GET", "provision",
            """{"preferSignUp":true,"authentication":[{"function":"Register","endpoint":"https://signup.example/"},{"function":"SignIn","endpoint":""}]}"""
        )

        assertNotNull(repository.fetchProvision())
        // The recorded paths must come in this order, so a fresh provision is what causes the
        // settings reload.
        assertEquals(listOf("/v1/provision", "/v1/settings"), List(2) { tvApi.takeRequest()!!.path })
        assertTrue(repository.fetchSignupOption())
        assertTrue(repository.prefersSignUp())
        // The SignIn entry has an empty endpoint, so the mapper must not treat it as offered.
        assertFalse("a function without an endpoint is not offered", ProvisionAuthMapper.usesOroSignIn(repository.getProvision()))

        tvApi.answer("GET", "provision", code = 500)
        // After the 500 the fetch gives null, yet prefersSignUp below still reads true from the
        // earlier provision.
        assertNull(repository.fetchProvision())
        assertTrue(repository.prefersSignUp())
    }

    /**
     * The timeout turns a hang into a failure after ten seconds.
     */
    @Test(timeout = 10_000)
    fun theMainThreadCanWaitForTheProvisionWhileALoadStartedThereRuns() {
        loggedIn()
        val repository = ExApplication.appComponent().provisionRepository
        tvApi.answer("GET", "provision", """{"preferSignUp":true}""")
        // One screen's load starts on the main thread, then the next screen blocks that thread for
        // a load of its own, as DiscoveryViewModel's constructor does.
        MainScope().launch(start = CoroutineStart.UNDISPATCHED) { repository.fetchProvision() }
        // UNDISPATCHED runs the first fetch on the test thread until it suspends, which leaves a
        // load in flight. runBlocking then blocks that same thread, so the second fetch has to
        // finish without the blocked thread running anything.
        assertTrue(runBlocking { repository.fetchProvision() }!!.preferSignUp == true)
    }
}
