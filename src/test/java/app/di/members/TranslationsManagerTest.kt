/*
 * Starts the whole app through the AppStart rule. It checks that texts loaded at start reach the
 * toolbar tabs, the language entry in settings, the sign-out question and the mobile data quality
 * row. Every check polls with waitUntil, because the texts and views appear only once loading and
 * fragment transactions have finished.
 */
package app.di.members

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.tvapi.settings.view.SettingsItemView
import app.norvator.tv.norvator.tvapi.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testing.AppStart

@RunWith(RobolectricTestRunner::class)
class TranslationsManagerTest {

    @get:Rule
    val app = AppStart()

    @Test
    fun theStartLoadsTheTextsThatTheToolbarAndSettingsShow() {
        val host = app.launch()
        val tabs = host.findViewById<LinearLayout>(R.id.components_container)
        // The tab labels are compared only after all three tabs exist.
        waitUntil { tabs.childCount == 3 }
        assertEquals(listOf("Home", "Library", "Guide"), tabs.children.map { (it as TextView).text.toString() }.toList())

        // The first child of the icons container opens settings.
        host.findViewById<LinearLayout>(R.id.icons_container).getChildAt(0).performClick()
        waitUntil { host.findViewById<SettingsItemView?>(R.id.lang)?.title == "Language" }
    }

    @Test
    fun theSettingsPagesAndQuestionsShowTextsFromTheStart() {
        val host = app.launch()
        // Clicking waits until the icon container holds its single icon.
        waitUntil { host.findViewById<LinearLayout>(R.id.icons_container)?.childCount == 1 }
        host.findViewById<LinearLayout>(R.id.icons_container).getChildAt(0).performClick()
        waitUntil { host.findViewById<TextView>(R.id.logOutTitle) != null }
        host.findViewById<TextView>(R.id.logOutTitle).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The question is read from the platform message view inside the AppCompat dialog.
        val question = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)
        assertEquals("Do you want to sign out?", question?.text.toString())

        // The dialog is dismissed without pressing a button, which leaves settings on screen for
        // the mobile data entry.
        ShadowDialog.getLatestDialog().dismiss()
        host.findViewById<SettingsItemView>(R.id.cellularDataUsage).performClick()
        waitUntil { host.findViewById<View>(R.id.ll_low_quality)?.findViewById<TextView>(R.id.title)?.text == "Low" }
    }
}
