/*
 * Tests each entry of the developer menu on a logged-in main screen whose profile answer has an
 * empty UI list. pick builds the menu with DeveloperDialogs.create, clicks an entry by its label
 * and returns the next dialog shown. The tests then fill fields or press buttons and check what
 * the preferences hold. Changing the endpoint or the environment also logs the user out and
 * finishes the host screen. The cast id, ad deviation, variant and switch entries each write one
 * preference.
 */
package app.debug.settings

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.di.members.HostScreen
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.property.VariantProperties.Variant
import app.norvator.tv.norvator.tvapi.waitUntil
import app.settings.prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testing.TvApiServer
import testing.loggedIn
import android.app.AlertDialog as PlatformDialog
import androidx.appcompat.app.AlertDialog as CompatDialog

/** The entries of the developer menu, as the menu starts them on the main screen. */
@RunWith(RobolectricTestRunner::class)
class DeveloperDialogsTest {

    @get:Rule
    val tvApi = TvApiServer()

    private lateinit var host: HostScreen

    @Before
    fun setUp() {
        loggedIn()
        tvApi.answer("GET", "profile", """{"ui":{"ui":[]}}""")
        // setup takes the activity up to resumed, so the menu has a live screen to show its
        // dialogs over.
        host = Robolectric.buildActivity(HostScreen::class.java).setup().get()
    }

    /** Picks the entry in the developer menu and gives the dialog it shows. */
    private fun pick(entry: String): Dialog {
        val menu = DeveloperDialogs.create(host).apply { show() }
        // The entry is found by comparing adapter items with its label. A label that is not there
        // makes first throw NoSuchElementException.
        val position = (0 until menu.listView.count).first { menu.listView.adapter.getItem(it) == entry }
        menu.listView.performItemClick(null, position, position.toLong())
        // Waits until a different dialog is the latest, because the entry's dialog may appear
        // after the click returns.
        waitUntil { ShadowDialog.getLatestDialog() !== menu }
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Searches the view tree depth-first and returns the first RecyclerView found, or null when
     * there is none.
     */
    private fun View.firstList(): RecyclerView? = this as? RecyclerView
        ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).firstList() } }

    /**
     * The entries show both AppCompat and platform AlertDialogs, whose getButton methods are not
     * shared, so each kind is handled separately. Any other dialog is left unpressed.
     */
    private fun Dialog.press(button: Int) {
        when (this) {
            is CompatDialog -> getButton(button).performClick()
            is PlatformDialog -> getButton(button).performClick()
        }
        waitUntil { true }
    }

    @Test
    fun endpointPickerStoresTheChoiceAndClosesTheSession() {
        val picker = pick("TVAPI endpoint") as CompatDialog
        // Position 1 selects the second endpoint in the list.
        picker.listView.performItemClick(null, 1, 1)
        picker.press(DialogInterface.BUTTON_POSITIVE)

        assertEquals("https://tvapi-sta.tvplatform.example/v1/", prefs.endpoint)
        // Picking an endpoint ends the session: the host finishes, the user is logged out, and a
        // closing warning becomes the latest dialog.
        waitUntil { host.isFinishing }
        assertFalse(prefs.isLoggedIn())
        val warning = ShadowDialog.getLatestDialog().requireViewById<TextView>(android.R.id.message).text
        assertTrue(warning.startsWith("The app will be closed"))
    }

    @Test
    fun environmentPickerShowsTheStoredOneCheckedAndStoresTheChoiceForANewSession() {
        // Behind a proxy the choices differ, and "no environment" is their last.
        prefs.isAndroidProxy = true
        assertEquals(1, (pick("Environment") as CompatDialog).apply { dismiss() }.listView.checkedItemPosition)
        prefs.isAndroidProxy = false

        // Without the proxy flag, the stored choice is checked at index 0.
        val picker = pick("Environment") as CompatDialog
        assertEquals(0, picker.listView.checkedItemPosition)
        // The third choice stores the platform code "st".
        picker.listView.performItemClick(null, 2, 2)
        picker.press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("st", prefs.platform)
        waitUntil { host.isFinishing }
        assertFalse(prefs.isLoggedIn())
    }

    @Test
    fun environmentInfoListsTheServerEnvironments() {
        tvApi.answer("GET", "environments", """{"cdn":"eu"}""")
        // The rows live in a list inside the dialog, found by searching its window. They appear
        // only after the environments answer has loaded, hence the wait.
        val list = pick("Environment info").window!!.decorView.firstList()!!
        waitUntil { list.childCount > 0 }
        // Each row joins a key and its value with " : ".
        assertEquals("cdn : eu", (list.getChildAt(0) as TextView).text.toString())
    }

    @Test
    fun adDeviationIsStoredOnlyWhenItIsANumber() {
        pick("Ad replacement deviation").apply {
            requireViewById<EditText>(R.id.valueInput).setText("2000")
            press(DialogInterface.BUTTON_POSITIVE)
        }
        assertEquals(2000L, prefs.adDeviation)
        pick("Ad replacement deviation").apply {
            // Text that is not a number is ignored, so the earlier 2000 stays stored.
            requireViewById<EditText>(R.id.valueInput).setText("soon")
            press(DialogInterface.BUTTON_POSITIVE)
        }
        assertEquals(2000L, prefs.adDeviation)
    }

    @Test
    fun chromecastIdIsSetAndRemoved() {
        pick("Chromecast id").apply {
            requireViewById<EditText>(R.id.ID_EDIT_TEXT).setText("C0FFEE")
            press(DialogInterface.BUTTON_POSITIVE)
        }
        assertEquals("C0FFEE", prefs.getCastId())
        // Removed, the id falls back to the app's own receiver.
        pick("Chromecast id").press(DialogInterface.BUTTON_NEUTRAL)
        // The expected value is read from the config source, so the test does not depend on the
        // default's literal.
        assertEquals(ExApplication.appComponent().configSource.defaultChromecastId(), prefs.getCastId())
    }

    @Test
    fun variantAndSwitchesAreStoredWhenTicked() {
        val variant = pick("Variant")
        // The two boxes behave as a pair. Ticking one stores its variant and unticks the other,
        // and unticking the ticked box clears the setting to null.
        variant.requireViewById<CheckBox>(R.id.ADVANCED_BOX).performClick()
        assertEquals(Variant.ADVANCED.type, prefs.getVariantSetting())
        variant.requireViewById<CheckBox>(R.id.STANDARD_BOX).performClick()
        assertEquals(Variant.STANDARD.type, prefs.getVariantSetting())
        assertFalse(variant.requireViewById<CheckBox>(R.id.ADVANCED_BOX).isChecked)
        variant.requireViewById<CheckBox>(R.id.STANDARD_BOX).performClick()
        assertNull(prefs.getVariantSetting())

        // Ticking the first switch turns on only the first flag; the second stays off.
        pick("Switches").requireViewById<SwitchCompat>(R.id.SWITCH_FIRST).performClick()
        assertTrue(prefs.isFirstSwitchEnabled())
        assertFalse(prefs.isSecondSwitchEnabled())
    }

    @Test
    fun amplitudeErrorLogSaysSoWhenAllEventsWereUploaded() {
        val log = pick("Amplitude errors")
        // When no event failed, the log holds just this one line.
        assertEquals("All Amplitude events successfully uploaded", log.requireViewById<TextView>(R.id.logText).text.toString())
    }
}
