/*
 * Enum of the four connection kinds a network can be tagged with.
 */
package app.norvator.tv.norvator.model.common

enum class ConnectionType {
    MOBILE,
    ETHERNET,
    WIFI,
    UNKNOWN
}
