/*
 * Declares LiveControlsView, an empty class with no members or state.
 */
package live

class LiveControlsView
