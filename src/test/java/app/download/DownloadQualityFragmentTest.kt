/*
 * Checks, on the real settings screen served by TvApiServer, that a chosen download quality is
 * saved in the user preferences. It also checks that the choice is still checked when the quality
 * screen opens again after going back, and that the toolbar carries the translated Downloads
 * title.
 */
package app.download

import app.norvator.tv.norvator.tvapi.waitUntil
import android.widget.RadioButton
import android.widget.TextView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.tvapi.TopComponentToolbar
import app.norvator.tv.norvator.tvapi.details.view.DownloadQualityView
import app.res.ViewIds
import app.settings.ui.TvApiSettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.TvApiServer

@RunWith(RobolectricTestRunner::class)
class DownloadQualityFragmentTest {

    @get:Rule
    val tvApi = TvApiServer()

    @Test
    fun theChosenQualityIsKeptAndShownWhenTheScreenOpensAgain() {
        val prefs = ExApplication.appComponent().getUserPreferences()
        prefs.setTranslations(mapOf("sg.ui.settings.downloads" to "Downloads"))
        val settings = openSettings(tvApi)
        val screens = settings.parentFragmentManager
        // Clicks the quality entry in the settings and waits for the quality screen to replace the
        // settings in the same container, then returns that screen's view. It is reused for the
        // reopen below.
        val open = {
            TvApiSettingsFragment.getDownloadQualitySelection(screens.findFragmentById(settings.id) as TvApiSettingsFragment)!!
                .performClick()
            waitUntil { screens.findFragmentById(settings.id) is DownloadQualityFragment }
            screens.findFragmentById(settings.id)!!.requireView()
        }

        var view = open()
        val toolbar = view.findViewById<TopComponentToolbar>(ViewIds.topComponentToolbar)
        assertNotNull(toolbar.findViewWithTag<TextView>("Downloads"))
        var qualities = view.findViewById<DownloadQualityView>(ViewIds.downloadQualityView)
        (qualities.getChildAt(BEST) as RadioButton).performClick()
        // The preference stores the quality's name, not the position of its button.
        assertEquals("BEST", prefs.previousSelectedQuality)
        assertTrue((qualities.getChildAt(BEST) as RadioButton).isChecked)

        // Going back must restore the settings fragment in the container before the second open
        // can click its entry.
        toolbar.findViewById<android.view.View>(ViewIds.back_icon).performClick()
        waitUntil { screens.findFragmentById(settings.id) is TvApiSettingsFragment }

        // The reopened screen builds new buttons, so the check below shows that the saved choice
        // carried over.
        view = open()
        qualities = view.findViewById(ViewIds.downloadQualityView)
        assertTrue((qualities.getChildAt(BEST) as RadioButton).isChecked)
    }

    private companion object {
        /**
         * Child index of the BEST radio button inside the DownloadQualityView.
         */
        const val BEST = 3
    }
}
