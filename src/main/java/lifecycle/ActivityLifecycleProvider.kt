/*
 * Tracks the most recently started activity through application lifecycle callbacks. Only the
 * start and destroy events change anything.
 */
package lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Registered on the application, it keeps the activity last started, as long as that activity
 * is not destroyed.
 */
class ActivityLifecycleProvider : Application.ActivityLifecycleCallbacks {

    /**
     * Weak, so the activity can still be collected; currentActivity then reads null.
     */
    private var current: WeakReference<Activity>? = null

    val currentActivity: Activity?
        get() = current?.get()

    override fun onActivityStarted(activity: Activity) {
        current = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Cleared only when the destroyed activity is the tracked one, so an older activity's
        // destroy leaves a newer current in place.
        if (current?.get() === activity) current = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
}
