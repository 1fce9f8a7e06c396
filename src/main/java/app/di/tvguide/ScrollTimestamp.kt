/*
 * Models the guide's scroll position as sealed variants that each override the shared timestamp.
 * timeLabel renders that timestamp for display.
 */
package app.di.tvguide

import org.joda.time.LocalDateTime

sealed class ScrollTimestamp private constructor(open var timestamp: Long) {

    /**
     * Returns the fixed default text when the timestamp is zero or negative. Otherwise it formats
     * the epoch millis as hours and minutes.
     */
    val timeLabel
        get() : String {
            return if (timestamp <= 0) DEFAULT_HOUR_TEXT
            else LocalDateTime(timestamp).toString(HOUR_WITH_MINUTES_PATTERN)
        }

    companion object {
        private const val DEFAULT_HOUR_TEXT: String = "15:00"
        private const val HOUR_WITH_MINUTES_PATTERN: String = "HH:mm"
    }

    data class Timestamp(
        override var timestamp: Long = 0L,
        val scrollingChannel: Int = -1
    ) : ScrollTimestamp(timestamp)

    data class NowTimestamp(override var timestamp: Long = 0L) : ScrollTimestamp(timestamp)

    // Timestamp together with the visibility of the top and bottom buttons
    data class Action(
        override var timestamp: Long = 0L,
        val isTopButtonVisible: Boolean = false,
        val isBottomButtonVisible: Boolean = false
    ) : ScrollTimestamp(timestamp)
}
