/*
 * Signals that new translations were stored, as a shared flow without replay.
 */
package translations

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Emits each time new texts are stored, so that the screens shown can apply them.
 */
class NewTranslationsEvent(
    private val events: MutableSharedFlow<Unit> = MutableSharedFlow(extraBufferCapacity = 1)
) : SharedFlow<Unit> by events {

    fun signal() {
        // Never suspends; a signal sent while nobody collects is lost.
        events.tryEmit(Unit)
    }
}
