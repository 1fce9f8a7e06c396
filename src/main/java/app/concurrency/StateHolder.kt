/*
 * Wraps one Incomplete state in a private class exposing it as a JvmField.
 */
package app.concurrency

private class StateHolder(
    @JvmField val state: Incomplete
)
