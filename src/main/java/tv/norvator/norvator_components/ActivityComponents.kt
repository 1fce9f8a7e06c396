/*
 * Finds or creates one full-size overlay layer inside an activity's content view, and wraps it so
 * callers can reveal it above the content.
 */
package tv.norvator.norvator_components

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * The overlay layer over an activity's content, where coach marks and similar hints are placed.
 * It is created hidden on first use and shared by later calls for the same activity.
 */
class ActivityComponents private constructor(val overlay: FrameLayout) {

    /** Shows the overlay above the content. */
    fun show() {
        overlay.visibility = View.VISIBLE
        // Moves it last among the content's children, so it draws over views added after it.
        overlay.bringToFront()
    }

    companion object {
        fun from(activity: Activity): ActivityComponents {
            // Throws rather than returning a wrapper when the activity has no content view.
            val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: throw IllegalStateException("$activity has no content view")
            // Looked up by id first, so repeated calls for one activity reuse the same overlay
            // instead of adding another.
            val overlay = content.findViewById(R.id.activity_components_overlay)
                ?: FrameLayout(activity).also {
                    it.id = R.id.activity_components_overlay
                    it.visibility = View.GONE
                    content.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                }
            return ActivityComponents(overlay)
        }
    }
}
