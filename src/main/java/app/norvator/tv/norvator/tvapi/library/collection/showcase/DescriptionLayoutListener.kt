/*
 * Limits a TextView to the whole lines that fit its height inside its padding, ending the text
 * with an ellipsis. It waits for the first global layout where both height and line height are
 * positive, then unregisters itself.
 */
package app.norvator.tv.norvator.tvapi.library.collection.showcase

import android.view.ViewTreeObserver
import android.widget.TextView

/**
 * Keeps a description to the lines that fit its laid-out height, ending it with an ellipsis, then
 * stops listening.
 */
class DescriptionLayoutListener(private val view: TextView) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val lineHeight = view.lineHeight
        if (view.height <= 0 || lineHeight <= 0) return
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        // E.g. height 200 with padding 10 at top and bottom and line height 45 gives 180 / 45 = 4
        // lines; the result is never below one.
        val lines = ((view.height - view.paddingTop - view.paddingBottom) / lineHeight).coerceAtLeast(1)
        view.maxLines = lines
        view.ellipsize = android.text.TextUtils.TruncateAt.END
    }
}
