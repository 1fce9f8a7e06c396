/*
 * Tests the parental-control page through the real host. Each test opens it with
 * openParentalControl and the account's setting, clicks a row, plays the PIN screen with
 * passPinScreen, and then checks the requests sent and the rows' state. Switching on sends a PUT
 * with the stored age. Backing out of the PIN keeps the switch on. The change-PIN row prefers a
 * configured link over the PIN screen.
 */
package app.settings.parentalcontrol

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import app.di.members.HostScreen
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.parentalcontrol.pin.ParentalPinActivity
import app.norvator.tv.norvator.tvapi.settings.view.SettingsItemView
import app.parentalcontrol.state.PinAction
import app.norvator.tv.norvator.tvapi.waitUntil
import app.settings.openParentalControl
import app.settings.passPinScreen
import app.settings.prefs
import app.settings.received
import app.vallenor.ValleNorFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.TvApiServer

@RunWith(RobolectricTestRunner::class)
class ParentalControlFragmentTest {

    @get:Rule
    val tvApi = TvApiServer()

    private fun HostScreen.row(id: Int) = requireViewById<SettingsItemView>(id)

    /**
     * Reads the switch from the single SwitchCompat among the row's direct children; single()
     * throws if there is none or more than one.
     */
    private val HostScreen.switchOn: Boolean
        get() = row(R.id.itemParentalControlSwitch).let { row -> (0 until row.childCount).map(row::getChildAt) }
            .filterIsInstance<SwitchCompat>().single().isChecked

    @Test
    fun switchingControlOnPassesThePinScreenAndSavesIt() {
        val host = tvApi.openParentalControl(enabled = false)
        assertFalse(host.switchOn)
        // The change-PIN row stays hidden while control is off.
        assertEquals(View.GONE, host.row(R.id.itemChangePin).visibility)

        // The PUT answer is queued before the click because the save only follows the PIN screen.
        tvApi.answer("PUT", "settings", """{"parentalControlEnabled":true,"valleNorAge":12}""")
        host.row(R.id.itemParentalControlSwitch).performClick()
        host.passPinScreen()

        // The body carries enabled true with the account's age of 12 unchanged.
        assertEquals("""{"parentalControlEnabled":true,"valleNorAge":12}""", tvApi.received("PUT", "settings").body.readUtf8())
        waitUntil { host.switchOn }
        assertEquals(View.VISIBLE, host.row(R.id.itemChangePin).visibility)
        // The guidance summary renders age 12 as "12+".
        assertEquals("12+", host.row(R.id.itemSetGuidance).summary)
    }

    @Test
    fun switchingControlOffStaysOnWithoutTheRightPin() {
        val host = tvApi.openParentalControl(enabled = true)
        assertTrue(host.switchOn)

        host.row(R.id.itemParentalControlSwitch).performClick()
        // Leaving the PIN screen with back keeps the switch on, and no PUT is answered for this
        // case.
        host.passPinScreen(back = true)
        assertTrue(host.switchOn)
    }

    @Test
    fun changePinRowChangesItHereUnlessTheAccountHasALink() {
        val host = tvApi.openParentalControl(enabled = true)
        host.row(R.id.itemChangePin).performClick()
        val pinScreen = shadowOf(host).nextStartedActivityForResult.intent
        assertEquals(ParentalPinActivity::class.java.name, pinScreen.component?.className)
        // Without a link, the row starts the PIN activity for a result with state CHANGE.
        assertEquals(PinAction.CHANGE, pinScreen.getSerializableExtra("state"))

        // Once pinConfigUrl is set, the same row opens it with ACTION_VIEW instead of the PIN
        // screen.
        prefs.pinConfigUrl = "https://pin.example/edit"
        host.row(R.id.itemChangePin).performClick()
        val link = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://pin.example/edit", link.dataString)
    }

    @Test
    fun guidanceRowOpensTheGuidanceScreenAfterTheRightPin() {
        val host = tvApi.openParentalControl(enabled = true)
        host.row(R.id.itemSetGuidance).performClick()
        // Verify is answered by the fake, so the typed PIN is accepted and the guidance fragment
        // replaces the page.
        host.passPinScreen("1234")
        waitUntil { host.supportFragmentManager.findFragmentById(R.id.host_content) is ValleNorFragment }
    }
}
