/*
 * Shows or hides the soft keyboard for a view through the input method service. Either call does
 * nothing when that service is unavailable.
 */
package keyboard

import android.view.View
import android.view.inputmethod.InputMethodManager

fun View.showKeyboard() {
    // Focus comes first because the keyboard is shown for the focused view.
    requestFocus()
    context.getSystemService(InputMethodManager::class.java)?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun View.hideKeyboard() {
    context.getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(windowToken, 0)
}
