/*
 * A loop launched by resume runs checkCredits every second until the credits are found or the job
 * is cancelled. start sets the inputs and forces a fresh loop.
 */
package app.player.state

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Watches playback for the credits: once the time left falls to the credits length, the listener
 * is told once. Progress and duration are read through the given lambdas on every check.
 */
class PlayerTimer(
    private val scope: CoroutineScope,
    private val progress: () -> Long,
    private val duration: () -> Long
) {
    private var job: Job? = null
    private var creditsSeconds: Long = 0
    private var listener: PlayerTimerListener? = null
    private var isLive = false
    private var endTime: Long? = null
    /**
     * Once set, the loop ends, and a later resume launches a loop that exits at once; only start
     * clears it.
     */
    private var reached = false

    /**
     * creditsSeconds is the length of the credits at the end; 0 or less turns the check off. A
     * live stream ends at the end time given by setEndTime, not at the player's duration.
     */
    fun start(creditsSeconds: Long, listener: PlayerTimerListener, isLive: Boolean) {
        this.creditsSeconds = creditsSeconds
        this.listener = listener
        this.isLive = isLive
        reached = false
        resume(true)
    }

    fun cancel(clearListener: Boolean) {
        stop()
        if (clearListener) listener = null
    }

    fun stop() {
        job?.cancel()
        job = null
    }

    /**
     * Restarts the checks; with force false only when a listener is set and nothing runs.
     */
    fun resume(force: Boolean) {
        // Nothing is launched without a listener or when creditsSeconds is 0 or less.
        if (listener == null || creditsSeconds <= 0) return
        if (!force && job != null) return
        stop()
        job = scope.launch {
            while (isActive && !reached) {
                checkCredits()
                delay(CHECK_INTERVAL_MS)
            }
        }
    }

    fun setEndTime(endTime: Long) {
        this.endTime = endTime
    }

    private fun checkCredits() {
        val end = if (isLive) endTime ?: return else duration()
        if (end <= 0) return
        // A live stream counts down to endTime from the wall clock, so endTime is read as epoch
        // milliseconds; any other stream counts down to duration from progress.
        val left = end - if (isLive) System.currentTimeMillis() else progress()
        // Worked example: duration 3,600,000, progress 3,570,000 and creditsSeconds 60 give left
        // 30,000, which is inside 0..60,000, so the listener fires. A negative left, past the end,
        // never fires.
        if (left in 0..TimeUnit.SECONDS.toMillis(creditsSeconds)) {
            reached = true
            listener?.onCreditsReached()
        }
    }

    companion object {
        private const val CHECK_INTERVAL_MS = 1000L
    }
}
