/*
 * Declares a single no-argument update method; implementers decide what a refresh does.
 */
package refresh

/**
 * Something that redraws itself after one of its delegated values is written.
 */
interface Refreshable {
    fun update()
}
