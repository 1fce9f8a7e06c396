/*
 * Passes the view and message straight to DialogManager.showSnackbar.
 */
package ui

import android.view.View
import app.dialogs.DialogManager

object SnackbarHelper {

    fun showMessage(view: View, message: String) = DialogManager.showSnackbar(view, message)
}
