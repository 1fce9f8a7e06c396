/*
 * Checks the parental PIN data access against a local TV API server. Each test logs in, scripts an
 * answer for each method and path, and then calls the access object taken from the app component.
 * It asserts both the results and the requests that reached the server. A refused verification is
 * split in two: a 403 with an error-level body returns the server's own error result, while a 429
 * warning body or an empty 500 returns a generic error. The grace-period test only moves stored
 * timestamps and sends no request.
 */
package app.core

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.settings.store.UserPreferencesImpl
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.TvApiServer
import testing.loggedIn

@RunWith(RobolectricTestRunner::class)
class ParentalPinRepositoryTest {

    @get:Rule
    val tvApi = TvApiServer()

    /**
     * This is a getter, so each access reads the component of the application Robolectric built
     * for the current test.
     */
    private val component get() = ExApplication.appComponent()

    @Test
    fun pinIsCheckedAndChangedOnTheTvApi() = runBlocking {
        loggedIn()
        tvApi.answer("GET", "pins/PARENTAL", """{"exists":true}""")
        tvApi.answer("PUT", "pins/PARENTAL")
        val pins = component.parentalControlDataAccess

        assertEquals(SuccessResult(true), pins.checkPinExists())
        assertTrue(pins.changePin("1234", "5678") is SuccessResult)

        // Requests are taken in the order they arrived, so the existence check has to be read
        // before the change.
        assertEquals("GET", tvApi.takeRequest()!!.method)
        val change = tvApi.takeRequest()!!
        assertEquals("PUT", change.method)
        // The change sends both PINs in one JSON body, with the old PIN first.
        assertEquals("""{"oldPin":"1234","newPin":"5678"}""", change.body.readUtf8())
    }

    @Test
    fun refusedPinComesBackAsTheServersErrorAndOtherFailuresAsErrors() = runBlocking {
        loggedIn()
        val pins = component.parentalControlDataAccess
        tvApi.answer(
            "POST", "pins/PARENTAL/verify",
            """{"errorLevel":"error","label":"sg.ui.pin.wrong","userCode":"PIN-1","message":"Wrong PIN"}""", 403
        )
        val refused = pins.verifyPin("0000")
        assertEquals("sg.ui.pin.wrong", (refused as NorvatorErrorResult).error.label)

        // This body has a warning level and no user code, and the call returns a plain
        // ErrorResult, not the server's error result.
        tvApi.answer("POST", "pins/PARENTAL/verify", """{"errorLevel":"warning","label":"sg.ui.pin.slow"}""", 429)
        assertTrue(pins.verifyPin("0000") is ErrorResult)
        tvApi.answer("POST", "pins/PARENTAL/verify", "", 500)
        assertTrue(pins.verifyPin("0000") is ErrorResult)
    }

    @Test
    fun pinCheckCountsForThreeMinutes() {
        val prefs = component.getUserPreferences() as UserPreferencesImpl
        val pins = component.parentalControlDataAccess
        // Before any grace period has been started, the check does not count.
        assertFalse(pins.isPinCheckValid())

        prefs.startPinGracePeriod()
        assertTrue(pins.isPinCheckValid())

        // Worked number: the stamp sits 3 min back plus 5 s, so 2 min 55 s have passed and the
        // check still counts. Placed 1 ms beyond three minutes, it stops counting.
        prefs.setPinGraceTimeStamp(System.currentTimeMillis() - 3 * 60_000L + 5_000L)
        assertTrue(pins.isPinCheckValid())
        prefs.setPinGraceTimeStamp(System.currentTimeMillis() - 3 * 60_000L - 1L)
        assertFalse(pins.isPinCheckValid())
    }
}
