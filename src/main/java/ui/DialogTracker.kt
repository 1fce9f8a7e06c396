/*
 * Links a dialog's dismissal to its activity's lifecycle with one observer that reacts only to
 * ON_DESTROY.
 */
package ui

import android.app.Activity
import android.app.Dialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Ties a dialog to its activity: the dialog is dismissed when the activity is destroyed, so its
 * window never outlives the activity. Call on the main thread.
 */
object DialogTracker {

    fun trackAlertDialog(activity: Activity, dialog: Dialog) {
        // An activity that is not a LifecycleOwner gets no observer, so its dialog is never
        // dismissed here.
        val lifecycle = (activity as? LifecycleOwner)?.lifecycle ?: return
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event != Lifecycle.Event.ON_DESTROY) return
                // Removing the observer first makes it fire once and drops the lifecycle's
                // reference to the dialog.
                source.lifecycle.removeObserver(this)
                if (dialog.isShowing) dialog.dismiss()
            }
        })
    }
}
