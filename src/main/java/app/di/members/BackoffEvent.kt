/*
 * Subscribers read through SharedFlow delegation to a private MutableSharedFlow, and only emit()
 * writes to it.
 */
package app.di.members

import app.norvator.tv.norvator.model.common.BackoffOSDData
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Back-off notices (wait before retrying) raised by the network and login code, for the screen
 * that shows them.
 */
class BackoffEvent(
    private val events: MutableSharedFlow<BackoffOSDData> = MutableSharedFlow(extraBufferCapacity = 1)
) : SharedFlow<BackoffOSDData> by events {

    /**
     * With no collector the notice is dropped; with one extra buffer slot, emit suspends only when
     * that slot is already full.
     */
    suspend fun emit(data: BackoffOSDData) = events.emit(data)
}
