/*
 * Declares ModalCastView, an empty class with no members or state.
 */
package modal

class ModalCastView
