/*
 * Wraps a replaying shared flow behind a publish call that never suspends.
 */
package reactive

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * A stream of values that many parts publish to and observe, each observer seeing the values sent
 * after it started and the latest one before.
 */
class Subject<T> {
    private val values = MutableSharedFlow<T>(replay = 1, extraBufferCapacity = 16)

    val stream: SharedFlow<T> = values.asSharedFlow()

    fun publish(value: T) {
        // If slow collectors keep the 16 extra slots full, tryEmit fails and the value is dropped.
        values.tryEmit(value)
    }
}
