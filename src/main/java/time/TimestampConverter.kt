/*
 * Formats epoch-millisecond times as ISO-8601 instants in UTC.
 */
package time

import java.time.Instant

object TimestampConverter {

    /**
     * An epoch-millisecond time as ISO-8601 UTC text, e.g. 0 gives "1970-01-01T00:00:00Z".
     */
    @JvmStatic
    fun convert(timestamp: Long): String = Instant.ofEpochMilli(timestamp).toString()
}
