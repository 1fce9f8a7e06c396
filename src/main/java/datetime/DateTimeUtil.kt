/*
 * Uses the default time zone. Calendar is lenient by default, so hour 25 gives 01:00 of the next
 * day.
 */
package datetime

import java.util.Calendar

object DateTimeUtil {

    /** The time, in milliseconds, of [hour]:00 on the local day of [dayMillis]. */
    fun timestampAt(dayMillis: Long, hour: Int): Long = Calendar.getInstance().run {
        timeInMillis = dayMillis
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        timeInMillis
    }
}
