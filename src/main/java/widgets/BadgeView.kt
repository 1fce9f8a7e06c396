/*
 * Declares BadgeView as an empty class with no members or supertype.
 */
package widgets

class BadgeView
