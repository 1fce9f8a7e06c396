/*
 * View and context helpers for margins, padding and grid spacing dimensions, and soft-keyboard
 * detection. The keyboard listener reads the window's visible frame on each global layout and
 * reports only changes. The caller keeps the returned listener and passes it back to remove it.
 */
package extensions

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import app.norvator.tv.norvator.R
import metrics.gridHorizontalSpacing
import metrics.gridVerticalSpacing

/** Replaces the margins given; the others keep their value. Needs margin layout params. */
fun View.setMargins(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
    // A view whose params carry no margins is left untouched.
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    // A null argument keeps the current margin; for example, setMargins(top = 8) changes only the
    // top.
    params.setMargins(left ?: params.leftMargin, top ?: params.topMargin, right ?: params.rightMargin, bottom ?: params.bottomMargin)
    // Reassigning the params makes the view lay out again with the new margins.
    layoutParams = params
}

/**
 * Read from resources on each access, in pixels.
 */
val Context.paddingLeftLandscape: Int
    get() = resources.getDimensionPixelSize(R.dimen.padding_left_landscape)

val Context.paddingRightLandscape: Int
    get() = resources.getDimensionPixelSize(R.dimen.padding_right_landscape)

val Context.paddingRightGrid: Int
    get() = resources.getDimensionPixelSize(R.dimen.padding_right_grid)

fun Context.getHorizontalSpacing(): Int = gridHorizontalSpacing()

fun Context.getVerticalSpacing(): Int = gridVerticalSpacing()

/**
 * Calls [onChange] with true when the soft keyboard opens and false when it closes (it takes more
 * than 15% of the window). Remove the returned listener with [removeKeyboardVisibilityListener].
 */
fun Activity.addKeyboardVisibilityListener(onChange: (Boolean) -> Unit): ViewTreeObserver.OnGlobalLayoutListener {
    val root = window.decorView
    val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
        // Null until the first layout, so the first pass always reports a state.
        private var wasOpen: Boolean? = null

        override fun onGlobalLayout() {
            val visible = Rect()
            root.getWindowVisibleDisplayFrame(visible)
            // Counts as open when the strip below the visible frame exceeds 15% of the root. For
            // example, with a 2000 px root and a visible bottom of 1500, the 500 px strip exceeds
            // 300, so it is open.
            val isOpen = root.height - visible.bottom > root.height * 0.15
            if (isOpen != wasOpen) {
                wasOpen = isOpen
                onChange(isOpen)
            }
        }
    }
    root.viewTreeObserver.addOnGlobalLayoutListener(listener)
    return listener
}

fun Activity.removeKeyboardVisibilityListener(listener: ViewTreeObserver.OnGlobalLayoutListener) {
    window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(listener)
}
