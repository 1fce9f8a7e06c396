/*
 * Builds one piece of text whose leading part is styled to stand out from the rest.
 */
package app.download.osd.text

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.TextView
import androidx.core.content.ContextCompat
import utils.getThemeColorRes

object TextSpanUtils {

    /**
     * [prefix] followed by [text], the prefix in bold and in the brand colour of [textView]'s
     * theme when it has one.
     */
    fun highlightPrefix(textView: TextView, prefix: String, text: String): CharSequence {
        val builder = SpannableStringBuilder(prefix).append(text)
        builder.setSpan(StyleSpan(Typeface.BOLD), 0, prefix.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // If the theme has no colour, the prefix stays bold in the TextView's own colour. Both
        // spans end at prefix.length, so the text after the prefix is never styled.
        textView.context.getThemeColorRes()?.let { colorRes ->
            val color = ContextCompat.getColor(textView.context, colorRes)
            builder.setSpan(ForegroundColorSpan(color), 0, prefix.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return builder
    }
}
