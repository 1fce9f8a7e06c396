/*
 * Drives ParentalPinActivity under Robolectric against the TvApiServer rule, with a logged-in user
 * and parental control on at age 12. Typed PINs go through the screen's ParentalControlViewModel,
 * which calls the PIN endpoints and moves through its states. Results are checked with
 * assertPinResult and the sent bodies with received. The grace period and the wrong-PIN count and
 * time live in the shared preferences, so they carry over from one screen to the next.
 */
package app.norvator.tv.norvator.parentalcontrol.pin

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.dialogs.ViewModelFactory
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.parentalcontrol.ParentalControlViewModel
import app.parentalcontrol.state.ParentalState
import app.parentalcontrol.state.PinAction
import app.parentalcontrol.state.PinResult
import app.settings.assertPinResult
import app.norvator.tv.norvator.tvapi.waitUntil
import app.settings.parentalSettings
import app.settings.prefs
import app.settings.received
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import pin.PinRequest
import testing.TvApiServer
import testing.loggedIn

@RunWith(RobolectricTestRunner::class)
class ParentalPinActivityTest {

    @get:Rule
    val tvApi = TvApiServer()

    @Before
    fun setUp() {
        loggedIn()
        tvApi.parentalSettings(enabled = true, age = 12)
    }

    private fun open(request: PinRequest): ActivityController<ParentalPinActivity> =
        Robolectric.buildActivity(
            ParentalPinActivity::class.java,
            ParentalPinActivity.intent(RuntimeEnvironment.getApplication(), request)
        ).setup()

    /**
     * Read from the activity's own view model store, so the test sees the model the screen drives
     * rather than a new one.
     */
    private val ParentalPinActivity.model
        get() = ViewModelProvider(this, ViewModelFactory)[ParentalControlViewModel::class.java]

    private val ParentalPinActivity.pinField get() = requireViewById<EditText>(R.id.pin_edit_text)

    /**
     * Setting the whole text is all it takes to submit a PIN; no key or button press follows.
     */
    private fun ParentalPinActivity.type(pin: String) = pinField.setText(pin)

    /**
     * Null while the error text is hidden, so waiting for a non-null value waits for the error to
     * be shown.
     */
    private fun ParentalPinActivity.error(): String? =
        requireViewById<TextView>(R.id.error_text).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    @Test
    fun verifiesThePinWithTheServerAndStartsTheGracePeriod() {
        tvApi.answer("POST", "pins/PARENTAL/verify")
        val screen = open(PinRequest(PinAction.VERIFY, autoresolve = true) {}).get()

        screen.type("1234")

        assertPinResult(PinResult.SUCCESSFUL_VERIFICATION, screen)
        assertEquals("""{"pin":"1234"}""", tvApi.received("POST", "pins/PARENTAL/verify").body.readUtf8())
        // A verified PIN starts the grace period that lets later requests resolve without entry.
        assertTrue(ExApplication.appComponent().parentalControlDataAccess.isPinCheckValid())
    }

    @Test
    fun resolvesWithoutAPinInsideTheGracePeriodOrWhileControlIsOff() {
        prefs.startPinGracePeriod()
        assertPinResult(PinResult.SUCCESSFUL_VERIFICATION, open(PinRequest(PinAction.VERIFY, autoresolve = true) {}).get())

        // With the grace period cleared, parental control switched off on the server also resolves
        // without a PIN.
        prefs.setPinGraceTimeStamp(0)
        tvApi.parentalSettings(enabled = false, age = 12)
        assertPinResult(PinResult.SUCCESSFUL_VERIFICATION, open(PinRequest(PinAction.VERIFY, autoresolve = true) {}).get())
    }

    @Test
    fun changesThePinAfterTheOldOneAndAMatchingConfirmation() {
        tvApi.answer("POST", "pins/PARENTAL/verify")
        tvApi.answer("PUT", "pins/PARENTAL")
        val screen = open(PinRequest(PinAction.CHANGE) {}).get()

        screen.type("1111")
        // Verifying the old PIN moves the model to NEW. Entering that same PIN as the new one is
        // refused, and the error text is the label key itself.
        waitUntil { screen.model.currentState.value == ParentalState.NEW }
        screen.type("1111")
        waitUntil { screen.error() != null }
        assertEquals("sg.ui.error.parental.pin.not_the_same", screen.error())

        screen.type("2222")
        waitUntil { screen.model.currentState.value == ParentalState.CONFIRM }
        screen.type("3333")
        waitUntil { screen.error() != null }
        // A mismatched confirmation keeps the model in CONFIRM, so the next entry is taken as the
        // confirmation again.
        assertEquals("sg.ui.error.parental.pin.new.different", screen.error())
        assertEquals(ParentalState.CONFIRM, screen.model.currentState.value)

        screen.type("2222")
        assertPinResult(PinResult.SUCCESSFUL_CHANGE, screen)
        assertEquals("""{"oldPin":"1111","newPin":"2222"}""", tvApi.received("PUT", "pins/PARENTAL").body.readUtf8())
    }

    @Test
    fun threeWrongPinsLockThePinEntryForAMinute() {
        tvApi.answer("POST", "pins/PARENTAL/verify", code = 500)
        val first = open(PinRequest(PinAction.VERIFY) {})
        val screen = first.get()
        // A server failure is no wrong PIN.
        screen.type("0000")
        tvApi.received("POST", "pins/PARENTAL/verify")
        // loading turning false marks the end of the failed call before the counter is read.
        waitUntil { screen.model.loading.value == false }
        assertEquals(0L, prefs.pinWrongCounter)

        // A 403 that carries the incorrect-PIN label is what raises the wrong-PIN counter, by one
        // per refused PIN.
        tvApi.answer("POST", "pins/PARENTAL/verify", code = 403,
            body = """{"errorLevel":"error","label":"sg.ui.error.parental.incorrect_parental_pin","userCode":"P1","message":"wrong"}""")
        for (attempt in 1L..3L) {
            screen.type("111$attempt")
            waitUntil { prefs.pinWrongCounter == attempt }
        }
        waitUntil { !screen.pinField.isEnabled }
        // After the third refusal, the label is shown with the user code in brackets, the field is
        // disabled and the model locks, refusing any PIN.
        assertEquals("sg.ui.error.parental.incorrect_parental_pin (P1)", screen.error())
        assertTrue(screen.model.isLockedOut)
        assertFalse(screen.model.isPinValid("1234"))
        // Closing the first screen makes the next one rebuild its state from the preferences.
        first.pause().stop().destroy()

        // The lockout outlives the screen for the rest of the minute, then the count starts over.
        val again = open(PinRequest(PinAction.VERIFY) {}).get()
        waitUntil { !again.pinField.isEnabled }
        // timeStateFlow holds a remaining time between 1 and 60.
        assertTrue(again.model.timeStateFlow.value in 1..60)

        // Moving the wrong-PIN time 61 seconds back puts it past the minute, and opening a screen
        // then clears both the count and the lock.
        prefs.setPinWrongTimeStamp(System.currentTimeMillis() - 61_000)
        val later = open(PinRequest(PinAction.VERIFY) {}).get()
        assertEquals(0L, prefs.pinWrongCounter)
        assertFalse(later.model.isLockedOut)
    }
}
