/*
 * Checks that appendSpan adds its text to the builder and places the span over that text only.
 * After the three characters of "Hi ", the span over "there" runs from 3 to 8.
 */
package app.dialogs

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SpannableExtensionsTest {

    @Test
    fun theSpanCoversExactlyTheAppendedText() {
        val bold = StyleSpan(1)
        val text = SpannableStringBuilder("Hi ").appendSpan("there", bold, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        assertEquals("Hi there", text.toString())
        assertEquals(3 to 8, text.getSpanStart(bold) to text.getSpanEnd(bold))
    }
}
