/*
 * Runs the base page behaviour through a bare subclass attached to a plain FragmentActivity. The
 * test checks that arguments fill previousPage and amplitudeFeedName, and that each back event
 * logs one page transition. With no argument, the back event reports the key_page_id page as
 * previous; a given name replaces it. The page title is the hosting activity's class name.
 */
package app.base

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.norvator.tv.norvator.ExApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** A page with nothing of its own, so only the base's behaviour runs. */
class PlainPage : BaseFragment()

@RunWith(RobolectricTestRunner::class)
class BaseFragmentTest {

    @Test
    fun pageTracksItsExitFromThePageItWasOpenedFromOrTheOneItIsGiven() {
        val prefs = ExApplication.appComponent().getUserPreferences()
        prefs.shouldSendEventData = true
        prefs.setUserId("user-1")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = PlainPage().apply {
            arguments = Bundle().apply {
                putString("key_page_id", "LibraryPage")
                putString("amplitudeFeedName", "Top picks")
            }
        }
        // commitNow attaches the page synchronously, so previousPage and amplitudeFeedName are
        // already set when the next lines assert on them.
        activity.supportFragmentManager.beginTransaction().add(page, null).commitNow()
        assertEquals("LibraryPage", page.previousPage)
        assertEquals("Top picks", page.amplitudeFeedName)

        page.onBackEvent()
        page.onBackEvent("SearchPage")

        val transitions = ShadowLog.getLogsForTag("Amplitude").map { it.msg }.filter { it.startsWith("page_transition") }
        // Exactly two transitions, one per back event, in call order.
        assertEquals(2, transitions.size)
        assertTrue(transitions[0], transitions[0].contains("page_title=FragmentActivity"))
        assertTrue(transitions[0], transitions[0].contains("previous_page=LibraryPage"))
        assertTrue(transitions[1], transitions[1].contains("previous_page=SearchPage"))
    }
}
