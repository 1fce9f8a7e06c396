/*
 * An empty class with no members, state or behaviour.
 */
package app.dialogs

class DialogHelper
