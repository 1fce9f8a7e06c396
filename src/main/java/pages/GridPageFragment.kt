/*
 * Declares GridPageFragment, an empty class with no members or state.
 */
package pages

class GridPageFragment
