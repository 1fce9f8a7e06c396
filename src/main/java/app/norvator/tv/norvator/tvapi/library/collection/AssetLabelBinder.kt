/*
 * Puts an optional asset label on a TextView. A null or blank text hides the view; otherwise the
 * text is set, with colours parsed from strings and an even padding given in dp.
 */
package app.norvator.tv.norvator.tvapi.library.collection

import android.graphics.Color
import android.util.TypedValue
import android.widget.TextView
import androidx.core.view.isVisible
import app.norvator.tv.norvator.model.asset.AssetLabel

/**
 * Shows an asset's label, such as "new", in its own colours; a missing or blank label hides the
 * view.
 */
object AssetLabelBinder {

    private const val DEFAULT_PADDING_DP = 2

    /** [paddingDp] is the space between the label's text and the edge of its background. */
    fun bind(view: TextView, label: AssetLabel?, paddingDp: Int) {
        val text = label?.label
        view.isVisible = !text.isNullOrBlank()
        if (text.isNullOrBlank()) return
        view.text = text
        // An absent or unreadable colour leaves the view's existing text or background colour as
        // it is.
        parseColor(label.textColor)?.let(view::setTextColor)
        parseColor(label.backgroundColor)?.let(view::setBackgroundColor)
        // The dp value is converted with the screen density and truncated to pixels, e.g. 2 dp at
        // density 1.5 gives 3.0, so 3 px.
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDp.toFloat(), view.resources.displayMetrics).toInt()
        view.setPadding(padding, padding, padding, padding)
    }

    fun bindLabel(view: TextView, label: AssetLabel?) = bind(view, label, DEFAULT_PADDING_DP)

    /** A colour in one of Android's text forms, e.g. "#RRGGBB"; null when absent or unreadable. */
    private fun parseColor(color: String?): Int? = color?.let { runCatching { Color.parseColor(it) }.getOrNull() }
}
