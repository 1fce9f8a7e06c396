package region.selector

import android.os.Looper
import android.view.View
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.login.tvapi.OroLoginActivity
import app.norvator.tv.norvator.tvapi.waitUntil
import app.norvator.tv.norvator.tvapi_login.TvApiLoginActivity
import app.res.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import testing.TvApiServer

@RunWith(RobolectricTestRunner::class)
class RegionSelectorFragmentTest {

    @get:Rule
    val tvApi = TvApiServer()

    private val prefs = ExApplication.appComponent().getUserPreferences()

    /** A region; a prospect one also invites every device type to move to the other app. */
    private fun region(name: String, prospect: Boolean) =
        """{"name":"$name","region":"$name-r","country":"$name-c","language":"$name-l","prospectMode":$prospect""" +
            (if (prospect) ""","params":{"migrationToOneAppEnabled":true,"migrationStoreCountry":["NL"],""" +
                """"inviteList":["AndroidTV","AndroidPhone","AndroidTablet"]}}""" else "}")

    private fun start(): ActivityController<TvApiLoginActivity> {
        tvApi.answer("GET", "provision", """{"session":{"geoCountryCode":"NL"},"regions":[${region("nl", false)},${region("be", true)}]}""")
        return Robolectric.buildActivity(TvApiLoginActivity::class.java).setup()
    }

    /** The region screen over the provision's two regions, once its list shows. */
    private fun regionScreen(screen: ActivityController<TvApiLoginActivity>): TvApiLoginActivity = screen.get().also { activity ->
        waitUntil { activity.findViewById<RecyclerView?>(ViewIds.regionRecycler)?.childCount == 2 }
    }

    private fun TvApiLoginActivity.submit() = findViewById<View>(ViewIds.submitButton).performClick()

    @Test
    fun theChosenRegionIsSavedAndLoginFollowsOnce() {
        val activity = regionScreen(start())
        val rows = activity.findViewById<RecyclerView>(ViewIds.regionRecycler)
        (rows.getChildAt(1) as AppCompatRadioButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, (rows.getChildAt(0) as AppCompatRadioButton).isChecked)
        activity.submit()
        activity.submit()
        assertEquals(listOf("be-r", "be-c", "be-l"), listOf(prefs.getRegion(), prefs.getCountry(), prefs.getLanguage()))
        assertEquals(true, prefs.isProspectModeEnabled)
        assertEquals(OroLoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertNull(shadowOf(activity).nextStartedActivity)
        waitUntil { prefs.getMigrationTimestamp() > 0 }
    }

    @Test
    fun aSelectionBeyondTheListFallsOnTheLastRegion() {
        val screen = start()
        regionScreen(screen).viewModel().setSelectedRegionIndex(5)
        regionScreen(screen.recreate()).submit()
        assertEquals("be-r", prefs.getRegion())
    }
}
