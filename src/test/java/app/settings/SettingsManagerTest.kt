/*
 * Checks that settings fetched from the TV API are written to user preferences. A second
 * SettingsManager built over the same preferences then returns them while the server fails. A
 * failed save returns null and leaves the stored values, and a successful save stores what the
 * server sent back.
 */
package app.settings

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.Settings
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.TvApiServer
import testing.loggedIn

@RunWith(RobolectricTestRunner::class)
class SettingsManagerTest {

    @get:Rule
    val tvApi = TvApiServer()

    @Test
    fun serversSettingsOutliveARestartAndAFailedSaveKeepsThem() = runBlocking {
        loggedIn()
        val component = ExApplication.appComponent()
        tvApi.answer("GET", "settings", """{"parentalControlEnabled":true,"valleNorAge":16}""")
        component.settingsManager.fetchSettings()

        // Both endpoints now answer 500, so anything the new manager returns can only come from
        // preferences.
        tvApi.answer("GET", "settings", code = 500)
        tvApi.answer("PUT", "settings", code = 500)
        // A new manager over the same preferences stands for the app after a restart.
        val afterRestart = SettingsManager(component.getUserPreferences(), component.webRequest, Gson())
        assertEquals(Settings(true, 16), afterRestart.getSettings())
        assertNull(afterRestart.saveParentalSettings(false, 0))
        assertEquals(Settings(true, 16), afterRestart.getSettings())

        tvApi.answer("PUT", "settings", """{"parentalControlEnabled":false,"valleNorAge":0}""")
        // The saved settings are the server's PUT reply, and getSettings returns them afterwards.
        assertEquals(Settings(false, 0), afterRestart.saveParentalSettings(false, 0))
        assertEquals(Settings(false, 0), afterRestart.getSettings())
    }
}
