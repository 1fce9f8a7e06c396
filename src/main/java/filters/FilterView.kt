/*
 * Declares FilterView, an empty class with no members or state.
 */
package filters

class FilterView
