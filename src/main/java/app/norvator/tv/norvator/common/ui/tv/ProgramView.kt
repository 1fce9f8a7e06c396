/*
 * A horizontal progress bar for playback, whose range is set in milliseconds when an updater is
 * created.
 */
package app.norvator.tv.norvator.common.ui.tv

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * A horizontal bar showing how far a programme or trailer has played.
 */
class ProgramView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ProgressBar(context, attrs, 0, android.R.style.Widget_ProgressBar_Horizontal) {

    /** Sets the bar's end to [durationMs] and returns what moves it to a played position in ms. */
    fun createProgressUpdater(durationMs: Int): (Int) -> Unit {
        // A negative duration is clamped to 0.
        max = durationMs.coerceAtLeast(0)
        // max is read at each update, so -5 shows as 0 and any position past the end shows a full
        // bar.
        return { positionMs -> progress = positionMs.coerceIn(0, max) }
    }
}
