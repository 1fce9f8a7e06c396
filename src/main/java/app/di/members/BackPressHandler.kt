/*
 * Default methods let a fragment override only what it needs; with none overridden, back closes it
 * and its exit is tracked.
 */
package app.di.members

/**
 * A screen's say in the back key. HostScreen asks the shown fragment before closing it.
 */
interface BackPressHandler {
    /**
     * Returns true when the screen handled the key itself.
     */
    fun handleBackPressed(): Boolean = false

    /**
     * Returning false makes HostScreen swallow the key without closing the screen.
     */
    fun canNavigateBack(): Boolean = true

    /**
     * Whether leaving by back is tracked as a page transition.
     */
    val isTrackingEnabled: Boolean get() = true
}
