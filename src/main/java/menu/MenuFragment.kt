/*
 * Declares MenuFragment, an empty class with no members or state.
 */
package menu

class MenuFragment
