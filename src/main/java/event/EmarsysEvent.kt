/*
 * Declares an event class with no members or state.
 */
package event

class EmarsysEvent
