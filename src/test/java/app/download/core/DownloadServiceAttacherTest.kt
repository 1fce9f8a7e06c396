/*
 * Checks that attachService throws IllegalStateException when given a ContextWrapper around the
 * application instead of the application itself, so only the app can take the service.
 */
package app.download.core

import android.content.ContextWrapper
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService

@RunWith(RobolectricTestRunner::class)
class DownloadServiceAttacherTest {

    @Test
    fun onlyTheAppCanTakeTheDownloadService() {
        assertThrows(IllegalStateException::class.java) {
            DownloadServiceAttacher.attachService(ContextWrapper(RuntimeEnvironment.getApplication()), NorvatorDownloadService())
        }
    }
}
