/*
 * Cold flows on coroutine delay: each collector runs its own timer, which stops when the
 * collection is cancelled.
 */
package util

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Timer flows for coroutine scopes.
 */
object LifecycleScopes {

    /**
     * Emits once, after the delay.
     */
    fun timerFlow(delay: Long, unit: TimeUnit): Flow<Unit> = flow {
        delay(unit.toMillis(delay))
        emit(Unit)
    }

    /**
     * Emits after every period until the collector stops.
     */
    fun tickerFlow(period: Int, unit: TimeUnit): Flow<Unit> = flow {
        while (true) {
            // The wait comes before each emit, so a 500 ms period first ticks at 500 ms, not at
            // collection start.
            delay(unit.toMillis(period.toLong()))
            emit(Unit)
        }
    }
}
