package app.click

import android.view.View

/**
 * Sets a debounced click listener on the view.
 * Multiple rapid clicks within the interval period will be ignored.
 *
 * @param debounceInterval The minimum time in milliseconds between two valid clicks. Default is 1000ms (1 second).
 * @param listenerBlock The callback to invoke when a valid click occurs.
 */
fun View.setDebouncedOnClickListener(
    debounceInterval: Long = 1000L,
    listenerBlock: (View) -> Unit
) {
    // Each call installs a fresh listener with its own last-click time, so the debounce window
    // restarts.
    setOnClickListener(DebouncedClickListener(debounceInterval, listenerBlock))
}
