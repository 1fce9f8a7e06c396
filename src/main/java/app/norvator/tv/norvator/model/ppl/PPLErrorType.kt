/*
 * Lists playback error kinds, each tagged with a one-character code running from digits to the
 * letters A through E. Every constant can also render the current UTC time as a six-digit HHmmss
 * string.
 */
package app.norvator.tv.norvator.model.ppl

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

enum class PPLErrorType(val code: String) {

    UNKNOWN("0"),
    UNABLE_TO_OPEN_VIDEO("1"),
    VIDEO_BLOCKED_WHILE_LOADING("2"),
    VIDEO_IS_CUT("3"),
    RESOURCE_PROBLEM_WHILE_READING_VIDEO("4"),
    JERKY_VIDEO("5"),
    TOO_MUCH_BUFFERING("6"),
    GEO_BLOCKING("7"),
    INVALID_TOKEN("8"),
    UNSUPPORTED_VIDEO_FORMAT("9"),
    DRM_PROBLEM("A"),
    TOO_MUCH_BUFFERING_WHILE_LOADING("B"),
    BAD_SIGNAL_QUALITY("C"),
    REQUEST_TIMEOUT("D"),
    IS_FROZEN("E"),
    ;

    /**
     * The result does not depend on which constant it is called on, and the locale only affects
     * how digits are rendered; at 14:05:09 UTC it returns "140509".
     */
    fun errorTime(locale: Locale): String {
        val simpleDateFormat = SimpleDateFormat("HHmmss", locale)
        // Setting this zone is what makes the output UTC; the Calendar's zone does not change
        // timeInMillis.
        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        val calendar = Calendar.getInstance().apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        return simpleDateFormat.format(calendar.timeInMillis)
    }
}
