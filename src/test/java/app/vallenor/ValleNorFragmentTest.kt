/*
 * Drives the guidance-age settings page through Robolectric against a test server. Each test opens
 * the host on parental control and reaches the page past the PIN. It checks each change by the PUT
 * body the server received and by the age row's summary. A picker position stands for an age:
 * position 1 shows 12+, and position 3 saves 18. A failed save shows a toast and keeps the page,
 * and with control off the page refuses to open.
 */
package app.vallenor

import android.view.View
import android.widget.NumberPicker
import app.di.members.HostScreen
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.tvapi.settings.view.SettingsItemView
import app.norvator.tv.norvator.tvapi.waitUntil
import app.settings.openParentalControl
import app.settings.parentalSettings
import app.settings.parentalcontrol.ParentalControlFragment
import app.settings.passPinScreen
import app.settings.received
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import testing.TvApiServer

@RunWith(RobolectricTestRunner::class)
class ValleNorFragmentTest {

    @get:Rule
    val tvApi = TvApiServer()

    /**
     * The fragment in the host's content container; tests wait on its type to learn which page
     * shows.
     */
    private fun HostScreen.page() = supportFragmentManager.findFragmentById(R.id.host_content)

    /** Opens the guidance screen the way the app does: from the parental-control settings, past the PIN. */
    private fun HostScreen.openGuidance() {
        // The page's rows take clicks once it knows whether a PIN exists.
        waitUntil { requireViewById<View>(R.id.itemSetGuidance).hasOnClickListeners() }
        requireViewById<View>(R.id.itemSetGuidance).performClick()
        // The click brings up the PIN screen, and passPinScreen gets past it to the guidance page.
        passPinScreen("1234")
    }

    private val HostScreen.ageText get() = requireViewById<SettingsItemView>(R.id.minimal_age_text)

    /**
     * Opens the picker from the age row, sets its position directly and confirms; the value is an
     * index into the picker's ages, not an age.
     */
    private fun HostScreen.chooseAge(position: Int) {
        ageText.performClick()
        requireViewById<NumberPicker>(R.id.age_picker).value = position
        requireViewById<View>(R.id.ok_button).performClick()
    }

    @Test
    fun savesTheChosenAgeOnTheServer() {
        val host = tvApi.openParentalControl(enabled = true, age = 12)
        host.openGuidance()
        // Waits until the page has loaded the server's age 12, at which point the picker starts at
        // position 1.
        waitUntil { host.page() is ValleNorFragment && host.ageText.summary == "12+" }
        assertEquals(1, host.requireViewById<NumberPicker>(R.id.age_picker).value)

        // The answer is queued before the click, because confirming sends the save.
        tvApi.answer("PUT", "settings", """{"parentalControlEnabled":true,"valleNorAge":18}""")
        host.chooseAge(3)

        assertEquals("""{"parentalControlEnabled":true,"valleNorAge":18}""", tvApi.received("PUT", "settings").body.readUtf8())
        waitUntil { host.ageText.summary == "18+" }

        // Switched off, the guidance age 0 is saved and the age row goes.
        tvApi.answer("PUT", "settings", """{"parentalControlEnabled":true,"valleNorAge":0}""")
        // Switching guidance off keeps parentalControlEnabled true but sends age 0, after which
        // the age row is hidden.
        host.requireViewById<View>(R.id.pg_switch).performClick()
        assertEquals("""{"parentalControlEnabled":true,"valleNorAge":0}""", tvApi.received("PUT", "settings").body.readUtf8())
        waitUntil { !host.ageText.isShown }
    }

    @Test
    fun tellsWhenSavingFailsAndLeavesWhenControlIsOff() {
        val host = tvApi.openParentalControl(enabled = true)
        host.openGuidance()
        waitUntil { host.page() is ValleNorFragment && host.ageText.summary == "12+" }
        // A 500 answer makes the save fail: one toast, and the page stays.
        tvApi.answer("PUT", "settings", code = 500)
        host.chooseAge(0)
        waitUntil { ShadowToast.shownToastCount() == 1 }
        assertTrue(host.page() is ValleNorFragment)

        host.onBackPressedDispatcher.onBackPressed()
        waitUntil { host.page() is ParentalControlFragment }
        // With control off on the server, opening the page again brings a second toast and leaves
        // the parental-control page in place.
        tvApi.parentalSettings(enabled = false, age = 0)
        host.openGuidance()
        waitUntil { ShadowToast.shownToastCount() == 2 }
        waitUntil { host.page() is ParentalControlFragment }
    }
}
