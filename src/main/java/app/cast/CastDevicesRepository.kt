/*
 * Holds the connected receiver's name in one mutable field that callers set and clear.
 */
package app.cast

/**
 * The cast receivers known to the app; [connectedDeviceName] is the one a session runs on, null
 * while nothing is connected.
 */
class CastDevicesRepository {
    var connectedDeviceName: String? = null
}
