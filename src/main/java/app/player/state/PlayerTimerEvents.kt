/*
 * Turns PlayerTimerListener calls into two shared flows of Unit events.
 */
package app.player.state

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * The player's seeks and reached credits as events, for whoever follows the playback.
 */
class PlayerTimerEvents : PlayerTimerListener {

    /**
     * There is no replay, so an event with no collector is lost. The one-slot buffer holds one
     * event for a slow collector, and tryEmit drops further events while it is full.
     */
    private val _seekEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val seekEvent: SharedFlow<Unit> = _seekEvent

    private val _creditsReachedEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val creditsReachedEvent: SharedFlow<Unit> = _creditsReachedEvent

    override fun onSeek() {
        _seekEvent.tryEmit(Unit)
    }

    override fun onCreditsReached() {
        _creditsReachedEvent.tryEmit(Unit)
    }
}
