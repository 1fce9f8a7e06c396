package app.click

import android.view.View
import app.norvator.tv.norvator.model.tvapi.getNow

/**
 * A click listener wrapper that debounces multiple rapid clicks.
 * This prevents double-click issues by ignoring clicks that occur
 * within the specified interval after the last click.
 */
class DebouncedClickListener(
    private val interval: Long,
    private val listenerBlock: (View) -> Unit
) : View.OnClickListener {

    /**
     * Zero lets the first click through whenever the current time is at least interval.
     */
    private var lastClickTime = 0L

    override fun onClick(v: View) {
        val now = getNow()
        if (now - lastClickTime < interval) {
            return
        }
        // Only accepted clicks move the window; ignored clicks never extend it.
        lastClickTime = now
        listenerBlock(v)
    }
}
