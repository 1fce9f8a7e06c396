/*
 * Declares an empty class whose instances hold no state or methods.
 */
package state

class StateManager
