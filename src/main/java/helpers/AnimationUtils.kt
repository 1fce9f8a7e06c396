/*
 * Fade helpers built on a view's property animator. Each one cancels the running animation first,
 * so two fades never run on one view at once.
 */
package helpers

import android.view.View

object AnimationUtils {

    /**
     * Duration in ms of both halves of crossFade.
     */
    private const val CROSS_FADE_MS = 300L

    /** Shows the view and fades it to full opacity. */
    fun fadeIn(view: View, duration: Long) {
        // Cancelling also drops a pending fade-out's end action, so the view is not made gone
        // afterwards.
        view.animate().cancel()
        // A view that is already visible fades up from its current alpha, so an interrupted
        // fade-out reverses instead of jumping to zero.
        if (view.visibility != View.VISIBLE) {
            view.alpha = 0f
            view.visibility = View.VISIBLE
        }
        view.animate().alpha(1f).setDuration(duration)
    }

    /**
     * Fades the view out; when done it is gone if [goneAtEnd], else it stays laid out but
     * transparent, and then [onEnd] runs.
     */
    fun fadeOut(view: View, duration: Long, goneAtEnd: Boolean, onEnd: () -> Unit) {
        view.animate().cancel()
        view.animate().alpha(0f).setDuration(duration).withEndAction {
            if (goneAtEnd) view.visibility = View.GONE
            onEnd()
        }
    }

    /** Fades [viewToShow] in while [viewToHide] fades out. */
    fun crossFade(viewToShow: View?, viewToHide: View?) {
        viewToShow?.let { fadeIn(it, CROSS_FADE_MS) }
        // The hidden view ends up gone, with no further end action.
        viewToHide?.let { fadeOut(it, CROSS_FADE_MS, true) {} }
    }
}
