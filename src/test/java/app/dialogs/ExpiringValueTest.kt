/*
 * Checks that a value from expiringValue stays readable for 29 seconds of main-looper time, then
 * turns null and runs its expiry callback exactly once.
 */
package app.dialogs

import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ExpiringValueTest {

    @Test
    fun theValueExpiresOnceAfterItsSeconds() {
        var expired = 0
        val row = "row".expiringValue(30, CoroutineScope(Dispatchers.Main)) { expired++ }
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofSeconds(29))
        assertEquals("row" to 0, row.value to expired)
        looper.idleFor(Duration.ofSeconds(1))
        // Five more minutes of idling show that the callback does not fire a second time.
        looper.idleFor(Duration.ofMinutes(5))
        assertNull(row.value)
        assertEquals(1, expired)
    }
}
