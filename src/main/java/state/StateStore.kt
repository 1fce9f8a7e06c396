/*
 * A class with no members, so it stores and does nothing.
 */
package state

class StateStore
