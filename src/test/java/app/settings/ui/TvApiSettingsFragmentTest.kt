/*
 * Tests the settings page opened by openSettings. Its rows show translation keys as titles, each
 * row opens its screen and back returns to the page, and the members-on-launch row toggles its
 * preference and summary. Logging out needs a confirmation and then finishes the host and starts
 * login.
 */
package app.settings.ui

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.debug.settings.DeveloperDetailsFragment
import app.di.config.MobileDataFragment
import app.di.members.HostScreen
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.login.tvapi.OroLoginActivity
import app.norvator.tv.norvator.tvapi.settings.view.SettingsItemView
import app.norvator.tv.norvator.tvapi.waitUntil
import app.settings.openSettings
import app.settings.parentalcontrol.ParentalControlFragment
import app.settings.prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.TvApiServer

@RunWith(RobolectricTestRunner::class)
class TvApiSettingsFragmentTest {

    @get:Rule
    val tvApi = TvApiServer()

    private fun HostScreen.page() = supportFragmentManager.findFragmentById(R.id.host_content)

    private fun HostScreen.row(id: Int) = requireViewById<SettingsItemView>(id)

    @Test
    fun rowsAreLabelledAndOpenTheirScreens() {
        val host = tvApi.openSettings()
        // The labels come one by one as the translations arrive.
        waitUntil {
            // The expected titles are the raw translation keys.
            host.row(R.id.parentalControl).title == "sg.ui.account.parentalcontrol" &&
                host.row(R.id.cellularDataUsage).title == "sg.ui.mobiledata.title"
        }

        for ((row, screen) in listOf(
            R.id.parentalControl to ParentalControlFragment::class.java,
            R.id.cellularDataUsage to MobileDataFragment::class.java,
            R.id.developerInformation to DeveloperDetailsFragment::class.java
        )) {
            // Back must return to the settings page before the next row is looked up, or
            // requireViewById would fail.
            host.row(row).performClick()
            waitUntil { screen.isInstance(host.page()) }
            host.onBackPressedDispatcher.onBackPressed()
            waitUntil { host.page() is TvApiSettingsFragment }
        }

        // Reads the current value first, so the toggle is checked from whatever the starting state
        // is.
        val wasShown = prefs.displayMembersScreenAtEachStart
        host.row(R.id.membersOnLaunch).performClick()
        assertEquals(!wasShown, prefs.displayMembersScreenAtEachStart)
        // The summary follows the new value: enabled when the row was off before the click,
        // disabled when it was on.
        waitUntil { host.row(R.id.membersOnLaunch).summary == if (wasShown) "sg.ui.status.disabled" else "sg.ui.status.enabled" }
    }

    @Test
    fun logoutEndsTheSessionAndLeavesForTheLogin() {
        val host = tvApi.openSettings()
        host.requireViewById<View>(R.id.logOutTitle).performClick()
        // The confirmation dialog must appear before its positive button can confirm the logout.
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        waitUntil { host.isFinishing }
        assertFalse(prefs.isLoggedIn())
        // The login screen is started through the application, so it is looked up there rather
        // than on the host.
        val login = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(OroLoginActivity::class.java.name, login.component?.className)
    }
}
