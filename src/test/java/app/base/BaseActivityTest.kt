/*
 * Checks that leaving the main host screen records one page transition and finishes the activity.
 * The first test goes through the back-pressed dispatcher, the second through the window's
 * back-invoked callback. The transition is read from the lines ShadowLog captured under the
 * Amplitude tag, with event sending switched on and a user id set beforehand.
 */
package app.base

import android.content.Intent
import app.di.members.HostScreen
import app.norvator.tv.norvator.ExApplication
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowLog
import testing.TvApiServer
import testing.loggedIn

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {

    @get:Rule
    val tvApi = TvApiServer()

    @Test
    fun leavingTheMainScreenTracksTheTransitionFromThePageItWasOpenedFrom() {
        loggedIn()
        val prefs = ExApplication.appComponent().getUserPreferences()
        prefs.shouldSendEventData = true
        prefs.setUserId("user-1")
        // The transition must report prev_page GuidePage as previous_page, while page_title comes
        // out as the activity's class name, not the key_page_id value.
        val intent = Intent(RuntimeEnvironment.getApplication(), HostScreen::class.java)
            .putExtra("prev_page", "GuidePage")
            .putExtra("key_page_id", "LibraryPage")
        val host = Robolectric.buildActivity(HostScreen::class.java, intent).setup().get()

        host.onBackPressedDispatcher.onBackPressed()

        // single() also fails the test if back logs no transition or more than one.
        val transition = ShadowLog.getLogsForTag("Amplitude").map { it.msg }.single { it.startsWith("page_transition") }
        assertTrue(transition, transition.contains("page_title=HostScreen"))
        assertTrue(transition, transition.contains("previous_page=GuidePage"))
        assertTrue(host.isFinishing)
    }

    @Test
    fun predictiveBackStillLeavesTheScreen() {
        loggedIn()
        // With back-invoked callbacks enabled, back arrives through the window's dispatcher;
        // invoking its top callback is the path a predictive back gesture takes.
        ShadowApplication.setEnableOnBackInvokedCallback(true)
        val host = Robolectric.buildActivity(HostScreen::class.java).setup().get()

        host.window.decorView.viewRootImpl.onBackInvokedDispatcher.topCallback.onBackInvoked()

        assertTrue(host.isFinishing)
    }
}
