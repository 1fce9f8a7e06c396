package app.core

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.settings.prefs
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

    private val pins get() = ExApplication.appComponent().parentalControlDataAccess

    @Test
    fun asksTheServerWhetherAPinExists() = runBlocking {
        loggedIn()
        tvApi.answer("GET", "pins/PARENTAL", """{"exists":true}""")
        assertEquals(true, (pins.checkPinExists() as SuccessResult).data)

        tvApi.answer("GET", "pins/PARENTAL", code = 500)
        assertTrue(pins.checkPinExists() is ErrorResult)
    }

    @Test
    fun aVerifiedPinHoldsForThreeMinutes() {
        val now = System.currentTimeMillis()
        prefs.setPinGraceTimeStamp(now - 170_000)
        assertTrue(pins.isPinCheckValid())
        prefs.setPinGraceTimeStamp(now - 181_000)
        assertFalse(pins.isPinCheckValid())
    }
}
