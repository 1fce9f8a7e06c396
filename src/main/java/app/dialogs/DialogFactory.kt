/*
 * Declares no members, so it holds no state and does nothing.
 */
package app.dialogs

class DialogFactory
