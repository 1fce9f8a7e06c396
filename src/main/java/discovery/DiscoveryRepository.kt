/*
 * Declares a repository class with no members or state.
 */
package discovery

class DiscoveryRepository
