/*
 * Checks the login gate. When logged out, redirectToLogin returns false and starts the login
 * activity; when logged in, it returns true and starts nothing. An ended session also sends the
 * main screen to login, naming it as the page to return to, and finishes it. Started activities
 * are read from the shadow application's queue.
 */
package app.core

import android.content.Intent
import app.di.members.HostScreen
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.login.tvapi.OroLoginActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import testing.TvApiServer
import testing.loggedIn

@RunWith(RobolectricTestRunner::class)
class LoginRedirectorTest {

    @get:Rule
    val tvApi = TvApiServer()

    private val component get() = ExApplication.appComponent()
    /**
     * A getter, so each use wraps the current application's shadow.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    @Test
    fun loggedOutUserIsSentToLoginWithThePageToComeBackTo() {
        val gate = component.permissionManager

        assertFalse(gate.redirectToLogin("GuidePage"))
        val login = app.nextStartedActivity
        assertEquals(OroLoginActivity::class.java.name, login.component!!.className)
        assertEquals("GuidePage", login.getStringExtra("prev_page"))
        // The login intent carries FLAG_ACTIVITY_NEW_TASK, which Android requires for an activity
        // started from outside an activity context.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        loggedIn()
        assertTrue(gate.redirectToLogin("GuidePage"))
        // An empty queue shows the gate started nothing.
        assertNull(app.nextStartedActivity)
    }

    @Test
    fun endedSessionSendsTheMainScreenBackToLogin() {
        loggedIn()
        val host = Robolectric.buildActivity(HostScreen::class.java).setup().get()
        // Activities queued while the host set up are cleared, so the next one read comes from the
        // session reset.
        app.clearNextStartedActivities()

        runBlocking { component.sessionHandler.resetSession() }
        // The looper is idled so the redirect has happened before the queue is read.
        ShadowLooper.idleMainLooper()

        val login = app.nextStartedActivity
        assertEquals(OroLoginActivity::class.java.name, login.component!!.className)
        assertEquals("HostScreen", login.getStringExtra("prev_page"))
        assertTrue(host.isFinishing)
    }
}
