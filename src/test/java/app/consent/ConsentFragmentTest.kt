/*
 * Walks the consent flow from the settings screen. The privacy row opens a consent list, tapping
 * its second row opens a dialog, and allowing stores consent in preferences and changes that row's
 * text. Going back returns to the settings fragment with the consent kept. Each step waits on the
 * UI condition it needs before acting.
 */
package app.consent

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.tvapi.waitUntil
import app.res.ViewIds
import app.settings.openSettings
import app.settings.prefs
import app.settings.ui.TvApiSettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testing.TvApiServer

@RunWith(RobolectricTestRunner::class)
class ConsentFragmentTest {

    @get:Rule
    val tvApi = TvApiServer()

    /**
     * Gathers text depth-first; a Button is a TextView, so button labels are included too.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    @Test
    fun thePrivacyRowListsTheConsentWhoseNewAnswerIsStoredAndShown() {
        val host = tvApi.openSettings()
        // Consent is cleared only after settings open, so the allow step is what turns it on.
        prefs.setConsentGiven(false)
        host.requireViewById<View>(R.id.viewPrivacyPolicy).performClick()
        waitUntil { host.supportFragmentManager.findFragmentById(R.id.host_content) is ConsentFragment }
        val consents = host.supportFragmentManager.findFragmentById(R.id.host_content)!!.requireView()
        val list = consents.findViewById<RecyclerView>(ViewIds.consent_list)
        // The second child is the consent row; its texts are kept to detect the change after
        // allowing.
        waitUntil { list.childCount == 2 }
        val before = list.getChildAt(1).texts()

        list.getChildAt(1).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val allow = ShadowDialog.getLatestDialog().window!!.decorView.let { it as ViewGroup }
        // Depth-first search for the first Button whose text equals label, descending into nested
        // groups.
        fun ViewGroup.button(label: String): Button? = (0 until childCount).asSequence().map { getChildAt(it) }
            .firstNotNullOfOrNull { if (it is Button && it.text == label) it else (it as? ViewGroup)?.button(label) }
        allow.button("sg.ui.action.allow")!!.performClick()
        // Both the stored answer and the redrawn row must change before going back.
        waitUntil { prefs.isConsentGiven() && list.getChildAt(1).texts() != before }

        consents.findViewById<View>(ViewIds.back).performClick()
        waitUntil { host.supportFragmentManager.findFragmentById(R.id.host_content) is TvApiSettingsFragment }
        assertEquals(true, prefs.isConsentGiven())
    }
}
