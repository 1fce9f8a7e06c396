/*
 * Exercises TimeoutHelper's wait. createDeferred arms it, and completeDeferred releases a pending
 * awaitWithTimeout with Unit. A second wait after completion yields null, as does a wait on a
 * deferred that nobody completes.
 */
package app.dialogs

import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Under Robolectric: coroutines look up android.os.Build, which only the sandbox can load.
@RunWith(RobolectricTestRunner::class)
class TimeoutHelperTest {

    private val helper = TimeoutHelper()

    @Test
    fun aWaitEndsWhenCompletedOrGivesNullOnTimeout() = runBlocking {
        helper.createDeferred()
        // The launched completion runs only once runBlocking's single thread suspends inside
        // awaitWithTimeout, so it releases a wait that is already pending.
        launch { helper.completeDeferred() }
        assertEquals(Unit, helper.awaitWithTimeout(5000))
        assertNull(helper.awaitWithTimeout(5000))
        helper.createDeferred()
        // A fresh deferred left uncompleted times out after 20 ms and returns null.
        assertNull(helper.awaitWithTimeout(20))
    }
}
