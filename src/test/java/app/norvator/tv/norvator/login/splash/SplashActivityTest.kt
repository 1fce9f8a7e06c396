/*
 * Runs the splash activity under Robolectric, with the TvApiServer rule answering its calls, and
 * checks which screen it hands over to: the login activity when there is no session, and
 * HostScreen after loggedIn(). startedActivity sets the splash up, waits until it finishes itself
 * and reads the class of the activity it started. A splash that finishes without starting anything
 * therefore yields null, and the comparison fails.
 */
package app.norvator.tv.norvator.login.splash

import app.di.members.HostScreen
import app.norvator.tv.norvator.login.tvapi.OroLoginActivity
import app.norvator.tv.norvator.tvapi.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.TvApiServer
import testing.loggedIn

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @get:Rule
    val tvApi = TvApiServer()

    private fun startedActivity(): String? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The splash first asks for the texts of the app's language.
        waitUntil { splash.isFinishing }
        return shadowOf(splash).nextStartedActivity?.component?.className
    }

    @Test
    fun loggedOutUserGetsTheLoginScreen() {
        assertEquals(OroLoginActivity::class.java.name, startedActivity())
    }

    @Test
    fun loggedInUserGetsTheMainScreen() {
        loggedIn()
        assertEquals(HostScreen::class.java.name, startedActivity())
    }
}
