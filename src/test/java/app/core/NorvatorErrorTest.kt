/*
 * Checks how server errors become user text. A labelled error is translated, its labelParams fill
 * the placeholders, and its user code is appended in parentheses. With no label, the flag true
 * gives the raw message with the code, and false gives only the generic translated text. The first
 * test reads this from the dialog the main screen opens after a failing profile request; the
 * second calls toLocalizedMessage directly.
 */
package app.core

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.di.members.HostScreen
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.NorvatorError
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import testing.TvApiServer
import testing.loggedIn

@RunWith(RobolectricTestRunner::class)
class NorvatorErrorTest {

    @get:Rule
    val tvApi = TvApiServer()

    private val component get() = ExApplication.appComponent()

    @Test
    fun mainScreenShowsTheServersErrorTranslatedWithItsCode() {
        loggedIn()
        // "No profile for {0}" with labelParams ["this TV"] and userCode P-12 yields "No profile
        // for this TV (P-12)".
        component.getUserPreferences().setTranslations(
            mapOf("sg.ui.error.profile" to "No profile for {0}", "sg.ui.action.retry" to "Retry")
        )
        tvApi.answer(
            "GET", "profile",
            """{"errorLevel":"error","label":"sg.ui.error.profile","userCode":"P-12","message":"no profile","labelParams":["this TV"]}""",
            403
        )
        Robolectric.buildActivity(HostScreen::class.java).setup()

        var waits = 0
        // Polls up to 100 times at 50 ms, about 5 s in all, idling the main looper each round so a
        // dialog posted from the request's result can show.
        while (ShadowDialog.getLatestDialog() == null && waits++ < 100) {
            Thread.sleep(50)
            ShadowLooper.idleMainLooper()
        }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("No profile for this TV (P-12)", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun withoutALabelDebugShowsTheRawMessageAndReleaseTheGenericText() {
        component.getUserPreferences().setTranslations(mapOf("sg.ui.error.something.wrong" to "Something went wrong"))
        val error = NorvatorError(label = null, userCode = "E-7", message = "socket closed")
        val translator = component.getTranslationService()

        // True gives the raw message plus the code; false gives the translated generic text
        // without it.
        assertEquals("socket closed (E-7)", error.toLocalizedMessage(translator, true))
        assertEquals("Something went wrong", error.toLocalizedMessage(translator, false))
    }
}
