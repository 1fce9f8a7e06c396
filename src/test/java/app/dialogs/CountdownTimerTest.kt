/*
 * Runs a three-second countdown with one-second ticks on Robolectric's main looper and moves time
 * with idleFor. Ticks record the time left, and onFinish counts how often the countdown ended.
 */
package app.dialogs

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CountdownTimerTest {

    private val ticks = mutableListOf<Long>()
    private var finished = 0
    private val timer = object : CountdownTimer(3000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            ticks += millisUntilFinished
        }

        override fun onFinish() {
            finished++
        }
    }
    private val looper = shadowOf(Looper.getMainLooper())

    @Test
    fun ticksEachIntervalThenFinishes() {
        timer.start()
        looper.idleFor(Duration.ofSeconds(10))
        // The first tick comes at once with 3000, then 2000 and 1000. No tick at zero comes before
        // the single finish.
        assertEquals(listOf(3000L, 2000L, 1000L), ticks)
        assertEquals(1, finished)
    }

    @Test
    fun pausingStopsTheCountdownAndGivesTheTimeLeft() {
        timer.start()
        looper.idleFor(Duration.ofMillis(1200))
        // Worked number: 1200 ms into 3000 leaves 1800. After the pause no tick or finish follows.
        assertEquals(1800L, timer.pauseAndGetRemaining())
        looper.idleFor(Duration.ofSeconds(10))
        assertEquals(listOf(3000L, 2000L), ticks)
        assertEquals(0, finished)
    }

    @Test
    fun startingAgainWhileRunningRestartsASingleCountdown() {
        timer.start()
        looper.idleFor(Duration.ofMillis(500))
        timer.start()
        looper.idleFor(Duration.ofSeconds(10))
        // The restart ticks 3000 again. The first run's later ticks never arrive, so there is only
        // one finish.
        assertEquals(listOf(3000L, 3000L, 2000L, 1000L), ticks)
        assertEquals(1, finished)
    }
}
