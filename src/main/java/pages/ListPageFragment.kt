/*
 * Declares ListPageFragment, an empty class with no members or state.
 */
package pages

class ListPageFragment
