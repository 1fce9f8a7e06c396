/*
 * Extension helpers for contexts and views; image clearing and the availability check both consult
 * isRequestDestroyed.
 */
package ui

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import util.isRequestDestroyed

/** True for a missing context, or one whose activity is finishing or destroyed. */
fun Context?.isUnavailable(): Boolean = this == null || isRequestDestroyed()

/** A touchable view takes the touches on it instead of letting them reach the views beneath. */
fun View.setTouchable(touchable: Boolean) {
    // Only the clickable flag changes; focus and long-click settings stay as they were.
    isClickable = touchable
}

/** Stops any image load into this view and empties it. */
fun ImageView.clearImage() {
    // Glide is asked to cancel only while the activity is alive, but the drawable is emptied in
    // every case.
    if (!context.isRequestDestroyed()) Glide.with(this).clear(this)
    setImageDrawable(null)
}

/** The same padding on all four sides. */
fun View.setPadding(padding: Int) = setPadding(padding, padding, padding, padding)

/** Replaces only the sides given. */
fun View.setPaddingValues(
    left: Int = paddingLeft,
    top: Int = paddingTop,
    right: Int = paddingRight,
    bottom: Int = paddingBottom,
) = setPadding(left, top, right, bottom)
