/*
 * Hides the soft keyboard from a view's window token and renders HTML with Html.fromHtml in legacy
 * mode.
 */
package util

import android.content.Context
import android.text.Html
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {

    fun hideKeyboard(view: View) {
        // If the service is not an InputMethodManager, the call does nothing.
        val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Turns the HTML that the BB code renderer produces into displayable, styled text.
     */
    fun sanitize(html: String): CharSequence = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
}
