/*
 * Forwards to DialogManager.postDialog unchanged and returns whatever that call returns.
 */
package app.dialogs

import android.app.Activity
import android.app.Dialog

object DialogPresenter {
    /**
     * Shows the dialog once the activity's queued work has run, if the activity is still there.
     */
    fun showDialog(activity: Activity, dialog: Dialog) = DialogManager.postDialog(activity, dialog)
}
