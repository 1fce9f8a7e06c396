package app.dialogs

import android.os.Handler
import android.os.Message
import android.os.SystemClock

/**
 * The deadline is measured on elapsedRealtime, so wall-clock changes do not shift it. Ticks run on
 * the Handler's looper thread.
 */
abstract class CountdownTimer(private val millisInFuture: Int, private val countdownInterval: Int)
{

    private var cancel: Boolean = false
    private var pause: Boolean = false
    private var stopTimeInFuture: Long = 0
    private var pauseTime: Long = 0
    private var counting = false
    private val MSG = 1

    /**
     * Callback fired on regular interval.

     * @param millisUntilFinished The amount of time until finished.
     */
    internal abstract fun onTick(millisUntilFinished: Long)

    /**
     * Pause the CountDownTimer.
     */
    fun pauseAndGetRemaining(): Long
    {
        // While paused, handleMessage neither ticks nor reschedules, so the countdown stops.
        // start() restarts from millisInFuture, not from this remaining time.
        pauseTime = stopTimeInFuture - SystemClock.elapsedRealtime()
        pause = true
        return pauseTime
    }


    /**
     * @return ms interval for call to [onTick]
     */
    fun getCountdownInterval(): Int
    {
        return countdownInterval
    }

    /**
     * @return true if the timer has been paused
     */
    fun isPaused(): Boolean
    {
        return pause
    }

    fun cancel()
    {
        // This removes pending ticks. A handleMessage already running checks cancel before
        // rescheduling.
        handler.removeMessages(MSG)
        cancel = true
    }

    /**

     * Callback fired when the timer is finished.
     */
    internal abstract fun onFinish()

    private val handler = object : Handler()
    {

        override fun handleMessage(msg: Message)
        {

            // This locks the same monitor as @Synchronized start(), so a tick never sees start()
            // half done.
            synchronized(this@CountdownTimer)
            {
                if (!pause)
                {
                    val millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime()

                    if (millisLeft <= 0)
                    {
                        onFinish()
                    } else if (millisLeft < countdownInterval)
                    {
                        // no tick, just delay until done
                        sendMessageDelayed(obtainMessage(MSG), millisLeft)
                    } else
                    {
                        val lastTickStart = SystemClock.elapsedRealtime()
                        onTick(millisLeft)

                        // take into account user's onTick taking time to
                        // execute
                        var delay = lastTickStart + countdownInterval - SystemClock.elapsedRealtime()

                        // special case: user's onTick took more than
                        // interval to
                        // complete, skip to next interval
                        while (delay < 0)
                            delay += countdownInterval.toLong()

                        if (!cancel)
                            sendMessageDelayed(obtainMessage(MSG), delay)
                    }
                }
            }
        }
    }

    /**
     * Start the countdown.
     */
    @Synchronized
    fun start(): CountdownTimer
    {
        // A zero or negative duration calls onFinish synchronously and schedules nothing.
        if (millisInFuture <= 0)
        {
            onFinish()
            return this
        }
        // The deadline is set from now, so calling start() again restarts the full duration, and
        // any tick still queued from before is dropped.
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture
        handler.removeMessages(MSG)
        handler.sendMessage(handler.obtainMessage(MSG))
        cancel = false
        pause = false
        counting = true
        return this
    }
}
