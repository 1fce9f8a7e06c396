/*
 * A contract of five lifecycle callbacks plus createView, which may return no view.
 */
package scanner

import android.app.Activity
import android.view.View

/**
 * A scanner that follows its screen's lifecycle.
 */
interface ScannerLifecycle {
    fun createView(activity: Activity): View?
    fun onStart()
    fun onResume()
    fun onPause()
    fun onStop()
    fun onDestroy()
}
