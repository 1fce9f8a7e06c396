/*
 * Declares a state with an isActive flag and a NodeList that may be null.
 */
package app.concurrency

public interface Incomplete {
    val isActive: Boolean
    val list: NodeList?
}
