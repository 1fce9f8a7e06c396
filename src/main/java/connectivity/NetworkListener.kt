/*
 * Declares a listener class with no members or state.
 */
package connectivity

class NetworkListener
