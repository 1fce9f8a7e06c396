/*
 * Declares a deep-link class with no members or state.
 */
package deeplink

class DeepLinkManager
