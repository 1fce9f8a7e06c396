package app.smoke

import org.robolectric.RuntimeEnvironment
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun loadsResources() {
        val ctx = RuntimeEnvironment.getApplication() as Context
        assertEquals("Norvator TV", ctx.getString(app.norvator.tv.norvator.R.string.app_name))
    }
}
