package app.vallenor

import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import app.di.members.HostScreen
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.tvapi.settings.view.SettingsItemView
import app.norvator.tv.norvator.tvapi.waitUntil
import app.settings.passPinScreen
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.AppStart
import tvapi.TvApiStandIn

@RunWith(RobolectricTestRunner::class)
class GuidanceAppStartTest {

    // The account has parental control on, with guidance at 12+.
    @get:Rule
    val app = AppStart(TvApiStandIn.loadData().apply {
        // The loaded data is changed before the app starts, so the first settings request already
        // returns these values.
        getAsJsonObject("settings").apply { addProperty("parentalControlEnabled", true); addProperty("valleNorAge", 12) }
    })

    /**
     * Waits until the view is shown before clicking; requireViewById throws if it is missing.
     */
    private fun HostScreen.open(id: Int) {
        waitUntil { findViewById<View>(id)?.isShown == true }
        requireViewById<View>(id).performClick()
    }

    @Test
    fun guidanceSwitchedOffAndOnAgainShowsTheAgeItHad() {
        val host = app.launch() as HostScreen
        // The toolbar is expected to hold exactly one icon, which leads to the settings page.
        waitUntil { host.findViewById<ViewGroup>(R.id.icons_container).childCount == 1 }
        host.requireViewById<ViewGroup>(R.id.icons_container).getChildAt(0).performClick()
        host.open(R.id.parentalControl)
        host.open(R.id.itemSetGuidance)
        host.passPinScreen("1234")
        val age = { host.requireViewById<SettingsItemView>(R.id.minimal_age_text) }
        waitUntil { host.findViewById<View>(R.id.minimal_age_text) != null && age().summary == "12+" }

        host.open(R.id.minimal_age_text)
        // Picker index 2 is expected to show as "16+".
        host.requireViewById<NumberPicker>(R.id.age_picker).value = 2
        host.requireViewById<View>(R.id.ok_button).performClick()
        waitUntil { age().summary == "16+" }

        host.open(R.id.pg_switch)
        waitUntil { !age().isShown }
        // Switching back on must show "16+" again, not the account's original 12.
        host.open(R.id.pg_switch)
        waitUntil { age().isShown && age().summary == "16+" }
    }
}
