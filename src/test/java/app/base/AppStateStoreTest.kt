/*
 * Moves a plain activity into the foreground, into the background and back under Robolectric. It
 * then reads the analytics session id and background timestamp kept in user preferences. A quick
 * return keeps the session. After a long absence, the restart opens a session with a larger id.
 */
package app.base

import android.app.Activity
import app.norvator.tv.norvator.ExApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AppStateStoreTest {

    @Test
    fun analyticsSessionFollowsTheAppInAndOutOfTheForeground() {
        val prefs = ExApplication.appComponent().getUserPreferences()
        prefs.setLoggedIn(true)
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        // The main looper is idled after every lifecycle transition, so work posted to it has run
        // before preferences are read.
        ShadowLooper.idleMainLooper()
        val firstSession = prefs.amplitudeSessionId
        assertTrue(firstSession > 0)

        screen.pause().stop()
        ShadowLooper.idleMainLooper()
        // Going to the background must record a timestamp no earlier than the session id.
        assertTrue(prefs.getTimeWentBackground() >= firstSession)

        screen.restart()
        ShadowLooper.idleMainLooper()
        assertEquals("back within five minutes", firstSession, prefs.amplitudeSessionId)

        screen.stop()
        ShadowLooper.idleMainLooper()
        // Backdating the background time by 6 × 60 000 = 360 000 ms puts it past the five-minute
        // window of the earlier assert, so the restart must open a new session.
        prefs.setTimeWentBackground(System.currentTimeMillis() - 6 * 60_000L)
        screen.restart()
        ShadowLooper.idleMainLooper()
        assertTrue("away for longer starts a new session", prefs.amplitudeSessionId > firstSession)
    }
}
