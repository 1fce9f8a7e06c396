/*
 * Holds one mutable mirroring flag, false until a caller sets it.
 */
package mirror

/**
 * Whether the player screen is mirrored to a remote device.
 */
class MirrorHandler {
    var isMirroring: Boolean = false
}
