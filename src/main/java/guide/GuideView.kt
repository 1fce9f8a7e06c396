/*
 * Declares GuideView, an empty class with no members or state.
 */
package guide

class GuideView
