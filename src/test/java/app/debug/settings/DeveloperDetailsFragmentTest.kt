/*
 * Drives the developer details page opened from settings. The tests read its texts, follow the
 * licences button, scroll the page and unlock the developer menu. The menu gate opens on a
 * two-finger long press on the scroll view, which shows a password dialog. The dialog shown after
 * confirming tells whether the password was accepted. Touch events are built by hand with
 * MotionEvent.obtain, so pointer count, ids and positions are exact.
 */
package app.debug.settings

import android.content.DialogInterface
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView
import app.di.members.HostScreen
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.webpage.WebPageActivity
import app.norvator.tv.norvator.tvapi.waitUntil
import app.settings.openSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.TvApiServer
import android.icu.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DeveloperDetailsFragmentTest {

    @get:Rule
    val tvApi = TvApiServer()

    /**
     * Clicking the entry starts a fragment transaction, so waitUntil polls until the details
     * fragment fills the host's content container.
     */
    private fun openDetails(): HostScreen = tvApi.openSettings().apply {
        requireViewById<View>(R.id.developerInformation).performClick()
        waitUntil { supportFragmentManager.findFragmentById(R.id.host_content) is DeveloperDetailsFragment }
    }

    private fun HostScreen.text(id: Int) = requireViewById<TextView>(id).text.toString()

    /** Two fingers down, the second held longer than a second and a half, then lifted. */
    private fun View.twoFingerLongPress() {
        // Each pointer's id equals its index, and the pointers sit 50 pixels apart at the same
        // height, so the two fingers are distinct points.
        fun event(action: Int, fingers: Int) = MotionEvent.obtain(
            0, 0, action, fingers,
            Array(fingers) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } },
            Array(fingers) { MotionEvent.PointerCoords().apply { x = 10f + 50 * it; y = 10f } },
            0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0
        )
        // Shifting 1 by ACTION_POINTER_INDEX_SHIFT encodes pointer index 1 in the action.
        // POINTER_DOWN and POINTER_UP below therefore refer to the second finger.
        val second = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
        dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1))
        dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN or second, 2))
        // All event times are zero, so the hold is made as a real wait between dispatches. 1600 ms
        // is longer than the second and a half the press needs.
        Thread.sleep(1600)
        dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP or second, 2))
        dispatchTouchEvent(event(MotionEvent.ACTION_UP, 1))
    }

    private fun HostScreen.enterPassword(password: String): AlertDialog {
        requireViewById<View>(R.id.SCROLL_VIEW).twoFingerLongPress()
        val gate = ShadowDialog.getLatestDialog() as AlertDialog
        gate.requireViewById<EditText>(R.id.INPUT_FIELD).setText(password)
        gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { true }
        // This is the gate again after a wrong password, or the developer menu after the right
        // one.
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun showsTheAppDetailsAndOpensTheLicences() {
        val host = openDetails()
        // The year is the one the app's clock gives.
        assertEquals("©${Calendar.getInstance().get(Calendar.YEAR)} Example Media S. à r.l.", host.text(R.id.EDITOR_CONTENT))
        assertTrue(host.text(R.id.HEAD_OFFICE_CONTENT).startsWith("Example Street 1"))
        assertTrue(host.text(R.id.BUILD_INFO).isNotBlank())

        host.requireViewById<View>(R.id.LICENCES_BUTTON).performClick()
        // The button starts the web page activity rather than showing the licences inline. The
        // asset address travels in the "url" extra.
        val licences = shadowOf(host).nextStartedActivity
        assertEquals(WebPageActivity::class.java.name, licences.component?.className)
        assertEquals("file:///android_asset/licenses.html", licences.getStringExtra("url"))
    }

    @Test
    fun theDetailsScrollToWhatIsBelowTheScreen() {
        val scroll = openDetails().requireViewById<NestedScrollView>(R.id.SCROLL_VIEW)
        // The content must be taller than the scroll view, or there would be nothing to scroll to
        // and scrollY would stay zero.
        assertTrue(scroll.getChildAt(0).height > scroll.height)
        // The finger goes down at y 200 and moves to 150 and then 20, a drag of 180 pixels upward
        // that scrolls the content down.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 200f, MotionEvent.ACTION_MOVE to 150f, MotionEvent.ACTION_MOVE to 20f)) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100f, y, 0))
        }
        assertTrue(scroll.scrollY > 0)
    }

    @Test
    fun theDeveloperMenuOpensOnlyWithThePassword() {
        val host = openDetails()
        val afterWrong = host.enterPassword("1234")
        // The input field is still found in the latest dialog, which means the gate was shown
        // again.
        assertTrue(afterWrong.findViewById<View>(R.id.INPUT_FIELD) != null)

        val menu = host.enterPassword("<dev-password>")
        assertTrue(menu.isShowing)
        // The menu is recognised by its first entry.
        assertEquals("TVAPI endpoint", menu.listView.adapter.getItem(0))
    }
}
