/*
 * Exercises the user preferences through the app component. It covers the wrong-PIN counters and
 * grace period and how clearUserSession resets them. It checks that an SSO token is replaced only
 * by one with an equal or newer timestamp. It checks how the chosen endpoint and environment
 * decide the platform name and isPlatformProxyOrMismatch. Finally, it checks that prefsFlow emits
 * the current value and then each change.
 */
package app.settings.store

import app.core.ParentalPinRepository
import app.norvator.tv.norvator.ExApplication
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserPreferencesImplTest {

    /**
     * Getters, so every access goes through the current component rather than one captured at
     * construction.
     */
    private val component get() = ExApplication.appComponent()
    private val prefs get() = component.getUserPreferences()

    @Test
    fun wrongPinCounterAndGracePeriodRestartAndEndWithTheSession() {
        val pins = ParentalPinRepository(component.webRequest, prefs)
        prefs.incrementPinWrongCounter()
        prefs.incrementPinWrongCounter()
        prefs.savePinWrongTime()
        assertEquals(2, prefs.getPinAttempts())
        // savePinWrongTime leaves a positive lock time.
        assertTrue(prefs.parentalPinLockTime > 0)

        // Starting the grace period resets wrongParentalPinCount to 0 and makes the PIN check
        // count as valid.
        prefs.startPinGracePeriod()
        assertEquals(0L, prefs.wrongParentalPinCount)
        assertTrue(pins.isPinCheckValid())

        prefs.incrementWrongParentalPinCount()
        // Clearing the session zeroes the wrong counter and lock time, ends the grace period and
        // leaves pairing mode zero off.
        prefs.clearUserSession()
        assertEquals(0L, prefs.pinWrongCounter)
        assertEquals(0L, prefs.parentalPinLockTime)
        assertFalse(pins.isPinCheckValid())
        assertFalse(prefs.isPairingModeZero())
    }

    @Test
    fun olderSsoTokenNeverReplacesANewerOne() {
        prefs.saveSsoToken("token-2", 2_000L)
        // Timestamp 1000 is older than 2000, so this write is ignored.
        prefs.saveSsoToken("token-1", 1_000L)
        assertEquals("token-2", prefs.getSsoToken())

        // An equal timestamp, 2000, does replace the token.
        prefs.saveSsoToken("token-2b", 2_000L)
        assertEquals("token-2b", prefs.getSsoToken())
        assertEquals(2_000L, prefs.ssoTokenTimestamp)

        prefs.clearUserSession()
        assertNull(prefs.getSsoToken())
        assertNull(prefs.ssoTokenTimestamp)
        // After clearing there is no timestamp, so even timestamp 1 is accepted.
        prefs.saveSsoToken("token-0", 1L)
        assertEquals("token-0", prefs.getSsoToken())
    }

    @Test
    fun chosenEnvironmentIsTheStoredEndpointAndPlatformTheAppUses() {
        val config = component.configSource
        // With nothing selected, the platform name is "A" and there is no mismatch.
        assertEquals("A", component.platformProvider.getPlatformName())
        assertFalse(prefs.isPlatformProxyOrMismatch)

        prefs.selectedEndpoint = config.tvapiEndpoint
        assertFalse(prefs.isPlatformProxyOrMismatch)
        // An endpoint other than the configured one becomes the endpoint and counts as a mismatch.
        prefs.selectedEndpoint = "https://tvapi-sta.tvplatform.example/v1/"
        assertEquals("https://tvapi-sta.tvplatform.example/v1/", prefs.endpoint)
        assertTrue(prefs.isPlatformProxyOrMismatch)

        prefs.selectedEndpoint = null
        // With no endpoint selected, the environment "pp" becomes the platform name and counts as
        // a mismatch.
        prefs.selectedEnv = "pp"
        assertEquals("pp", component.platformProvider.getPlatformName())
        assertTrue(prefs.isPlatformProxyOrMismatch)
        // With isAndroidProxy on and environment "j", the flag reads false.
        prefs.isAndroidProxy = true
        prefs.selectedEnv = "j"
        assertFalse(prefs.isPlatformProxyOrMismatch)
    }

    @Test
    fun prefsFlowGivesTheValueNowAndAgainWhenItChanges() = runBlocking {
        prefs.communityName = "first"
        // The channel is unlimited, so send never suspends the collector.
        val values = Channel<String>(Channel.UNLIMITED)
        // Launched on runBlocking's single thread, the collector first runs when receive below
        // suspends.
        val collecting = launch { prefs.prefsFlow { communityName }.collect { values.send(it) } }

        assertEquals("first", withTimeout(5_000) { values.receive() })
        prefs.communityName = "second"
        assertEquals("second", withTimeout(5_000) { values.receive() })
        // The collection never ends on its own, and runBlocking waits for its children, so it must
        // be cancelled for the test to return.
        collecting.cancel()
    }
}
