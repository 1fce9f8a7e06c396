/*
 * Declares the DiscoveryHeaderView type, which has no members or body.
 */
package app.norvator.tv.norvator.tvapi.discovery

class DiscoveryHeaderView
