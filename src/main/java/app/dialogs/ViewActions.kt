/*
 * A pending layout request also defers the action through post, even when the view is already laid
 * out.
 */
package app.dialogs

import android.view.View

/**
 * Runs the action once the view is laid out, at once when it already is.
 */
fun View.runAction(action: () -> Unit) {
    if (isLaidOut && !isLayoutRequested) action() else post(action)
}
