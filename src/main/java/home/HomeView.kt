/*
 * Declares HomeView, an empty class with no members or state.
 */
package home

class HomeView
