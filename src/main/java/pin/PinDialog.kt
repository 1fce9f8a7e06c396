/*
 * Declares PinDialog, an empty class with no members or state.
 */
package pin

class PinDialog
