/*
 * Checks that PlayServicesChecker, built from the app's config source and a plain activity,
 * reports Play Services as unusable in the Robolectric sandbox, and that two checks in a row leave
 * no dialog showing.
 */
package app.dialogs

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.norvator.tv.norvator.ExApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PlayServicesCheckerTest {

    @Test
    fun unusablePlayServicesAreReportedWithoutAFixForAnInvalidInstall() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val checker = PlayServicesChecker(ExApplication.appComponent().configSource, activity)
        assertFalse(checker.isPlayServicesEnabled(activity))
        assertFalse(checker.isPlayServicesEnabled(activity))
        // Draining the main looper first lets any dialog the checks posted for later show up, so
        // the count below includes deferred dialogs.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, ShadowDialog.getShownDialogs().size)
    }
}
