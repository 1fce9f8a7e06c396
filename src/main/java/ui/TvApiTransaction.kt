/*
 * Passes the activity and dialog unchanged to DialogManager.postDialog and keeps no state of its
 * own.
 */
package ui

import android.app.Activity
import android.app.Dialog
import app.dialogs.DialogManager

/** Shows a debug dialog once the activity's main thread gets to it and the activity is still there. */
object TvApiTransaction {

    fun show(activity: Activity, dialog: Dialog) = DialogManager.postDialog(activity, dialog)
}
