/*
 * Appends text and applies a span covering exactly the newly appended characters.
 */
package app.dialogs

import android.text.SpannableStringBuilder

inline fun SpannableStringBuilder.appendSpan(text: CharSequence, what: Any, flags: Int): SpannableStringBuilder
{
    val start = length
    append(text)
    setSpan(what, start, length, flags)
    return this
}
