/*
 * Turns one credit entry, a role key with its list of names, into styled text for a credit line.
 */
package app.download.osd.text

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import app.core.TranslationService
import app.norvator.tv.norvator.model.tvapi.CreditData

object CreditFormatter {

    /**
     * A credit line: the role in bold, then at most [maxCreditsItems] names. With [fitWidth] the
     * names follow on the same line, else on the next.
     */
    fun format(
        translator: TranslationService,
        creditData: CreditData,
        maxCreditsItems: Int,
        fitWidth: Boolean,
    ): CharSequence {
        // A role key with no translation is shown as the key itself.
        val role = creditData.entry.key.let { key -> translator.translateOrDefault(key) { key } }
        // With maxCreditsItems 2 and names A, B, C, this gives "A, B". With no names, nothing
        // follows the separator.
        val names = creditData.entry.value.take(maxCreditsItems).joinToString(", ")
        val builder = SpannableStringBuilder(role).append(':')
        // Bold is set before the separator and names are appended, so with EXCLUSIVE_EXCLUSIVE it
        // covers only the role and its colon.
        builder.setSpan(StyleSpan(Typeface.BOLD), 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder.append(if (fitWidth) " " else "\n").append(names)
    }
}
