/*
 * Tests the mobile data settings screen opened from settings. The screen has quality rows, each
 * with its own selected icon, and a wifi-only switch. Picking a row stores its restriction value
 * and moves the icon. Turning wifi-only on blocks streaming over cellular and dims the quality
 * rows. Leaving the screen and opening it again checks that both choices are read back from the
 * preferences.
 */
package app.di.config

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.di.members.HostScreen
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.tvapi.waitUntil
import app.settings.openSettings
import app.settings.prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.TvApiServer

@RunWith(RobolectricTestRunner::class)
class MobileDataFragmentTest {

    @get:Rule
    val tvApi = TvApiServer()

    private fun HostScreen.open() {
        requireViewById<View>(R.id.cellularDataUsage).performClick()
        waitUntil { supportFragmentManager.findFragmentById(R.id.host_content) is MobileDataFragment }
    }

    private fun HostScreen.selected(row: Int) =
        requireViewById<View>(row).requireViewById<View>(R.id.selected_icon).visibility == View.VISIBLE

    private val HostScreen.rows get() = requireViewById<View>(R.id.ll_background_layout)

    @Test
    fun storesTheChosenQualityAndTheWifiOnlyChoice() {
        val host = tvApi.openSettings()
        host.open()
        assertEquals("sg.ui.settings.mobile_data.low",
            host.requireViewById<View>(R.id.ll_low_quality).requireViewById<TextView>(R.id.title).text.toString())
        // With nothing chosen yet, the best quality row starts selected.
        assertTrue(host.selected(R.id.ll_best_quality))

        host.requireViewById<View>(R.id.ll_low_quality).performClick()
        // The low row stores a restriction of 1000000.
        assertEquals(1000000, prefs.mobileDataRestriction)
        assertTrue(host.selected(R.id.ll_low_quality))
        assertFalse(host.selected(R.id.ll_best_quality))

        host.requireViewById<View>(R.id.wifi_only_checkbox).requireViewById<SwitchCompat>(R.id.switch_toggle).performClick()
        assertTrue(prefs.isStreamBlockedViaCellular())
        // With wifi-only on, the rows' container is drawn at half opacity.
        assertEquals(0.5f, host.rows.alpha)

        // Shown again, the screen reads both back.
        host.onBackPressedDispatcher.onBackPressed()
        waitUntil { host.supportFragmentManager.findFragmentById(R.id.host_content) !is MobileDataFragment }
        host.open()
        assertTrue(host.selected(R.id.ll_low_quality))
        // After reopening, the rows are disabled as well as dimmed.
        assertFalse(host.rows.isEnabled)
    }
}
