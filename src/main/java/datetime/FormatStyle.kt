/*
 * A single style, SHORT, carrying DateFormat.SHORT.
 */
package datetime

import java.text.DateFormat

/** How long a formatted date is, as a java.text.DateFormat style. */
enum class FormatStyle(val dateFormatStyle: Int) {
    SHORT(DateFormat.SHORT),
}
