/*
 * Extensions on Context: one walks the wrapper chain to the activity, and the others read two
 * carousel dimensions as pixel sizes rounded by getDimensionPixelSize.
 */
package contexts

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import app.norvator.tv.norvator.R

/** The activity this context is, or wraps; null for an application or service context. */
internal fun Context.findActivity(): Activity? {
    var current: Context? = this
    // Each step unwraps one ContextWrapper layer. An application context ends at a base that is no
    // wrapper, which gives null.
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}

/** The activity behind this context. Throws for a context that belongs to no activity. */
fun Context.hostActivity(): Activity =
    findActivity() ?: throw IllegalStateException("$this is not an activity context")

/** Gap between two carousel pages, in pixels. */
fun Context.pageMargin(): Int = resources.getDimensionPixelSize(R.dimen.carousel_page_margin)

/** Room kept under the carousel's artwork beside the row below it, in pixels. */
fun Context.extraBottomSpace(): Int = resources.getDimensionPixelSize(R.dimen.carousel_extra_bottom_space)
