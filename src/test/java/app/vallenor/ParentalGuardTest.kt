/*
 * Checks through Robolectric how the app's parental guard decides what is blocked and which
 * trailers may play, after a signed-in setup whose server reports parental control on with
 * guidance age 12. The guard is read from the application component on every access, so a setting
 * saved mid-test is seen by the next call. Films are judged by rating and channels by their PIN
 * flag or by the rating of what they show now. The block lifts while the PIN screen is open or a
 * PIN grace period runs, and trailer limits and the effect of age 0 or control off are checked
 * separately.
 */
package app.vallenor

import android.app.Activity
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.parentalcontrol.pin.ParentalPinActivity
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.settings.parentalSettings
import app.settings.prefs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.TvApiServer
import testing.loggedIn

@RunWith(RobolectricTestRunner::class)
class ParentalGuardTest {

    @get:Rule
    val tvApi = TvApiServer()

    /**
     * A getter, not a stored value: the component is fetched each time it is used, never at
     * construction.
     */
    private val component get() = ExApplication.appComponent()

    private val guard get() = component.parentalGuard

    /**
     * A film whose only rating category is the given string; vod("16") has id "v16".
     */
    private fun vod(rating: String) = ShortVod("v$rating", "Film", ratingCategories = listOf(rating))

    /** The guard is asked from a screen. */
    private val screen = Robolectric.buildActivity(Activity::class.java)

    /**
     * Signs in, has the server report control on with age 12, then takes the plain activity
     * through create, start and resume.
     */
    @Before
    fun setUp() {
        loggedIn()
        tvApi.parentalSettings(enabled = true, age = 12)
        screen.setup()
    }

    @Test
    fun blocksWhatIsRatedAboveTheGuidanceAgeUntilThePinIsVerified() = runBlocking {
        assertTrue(guard.isAssetBlocked(vod("16")))
        assertFalse(guard.isAssetBlocked(vod("12")))
        assertTrue(guard.isAssetBlocked(ShortChannel("c1", "One", pinProtected = true)))
        // A channel without its own PIN flag is still blocked when what it shows now is rated
        // above 12, here "PG-16".
        assertTrue(guard.isAssetBlocked(ShortChannel("c2", "Two", now = vod("PG-16"))))
        assertFalse(guard.isAssetBlocked(ShortChannel("c3", "Three")))

        // An open PIN screen, and then a verified PIN, lift the block.
        screen.pause().stop()
        // While the PIN screen is resumed the same 16-rated film is let through.
        val pinScreen = Robolectric.buildActivity(ParentalPinActivity::class.java).setup()
        assertFalse(guard.isAssetBlocked(vod("16")))
        pinScreen.pause()
        screen.restart().resume()
        pinScreen.stop().destroy()
        // With the plain screen back in front and the PIN screen destroyed, the block returns.
        assertTrue(guard.isAssetBlocked(vod("16")))
        // A PIN grace period stored in preferences lifts the block again.
        prefs.startPinGracePeriod()
        assertFalse(guard.isAssetBlocked(vod("16")))
    }

    @Test
    fun allowsTrailersRatedUpToTheGuidanceAge() = runBlocking {
        assertTrue(guard.isTrailerAllowed(6))
        assertTrue(guard.isTrailerAllowed(12))
        assertFalse(guard.isTrailerAllowed(16))

        // Guidance age 0 sets no limit, for trailers as for assets.
        tvApi.answer("PUT", "settings", """{"parentalControlEnabled":true,"valleNorAge":0}""")
        // The server's answer is set before saving, so the save's PUT gets it; with age 0 an
        // 18-rated trailer and film both pass.
        component.settingsManager.saveParentalSettings(true, 0)
        assertTrue(guard.isTrailerAllowed(18))
        assertFalse(guard.isAssetBlocked(vod("18")))

        tvApi.answer("PUT", "settings", """{"parentalControlEnabled":false,"valleNorAge":12}""")
        // Control off with age 12 also lets everything through.
        component.settingsManager.saveParentalSettings(false, 12)
        assertTrue(guard.isTrailerAllowed(18))
        assertFalse(guard.isAssetBlocked(vod("18")))
    }
}
