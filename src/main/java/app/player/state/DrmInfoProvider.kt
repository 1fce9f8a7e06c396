/*
 * Reads the device's Widevine security level once per process and keeps it.
 */
package app.player.state

import android.media.MediaDrm
import androidx.media3.common.C

/**
 * The DRM systems of the device. Only Widevine is used by the app.
 */
object DrmInfoProvider {

    const val SECURITY_LEVEL_L3 = "L3"
    private const val SECURITY_LEVEL_KEY = "securityLevel"

    class DrmSystem(val name: String, val level: String?)

    /**
     * lazy reads on first use only, so an unsupported scheme or any exception while reading leaves
     * an empty list for the rest of the process.
     */
    private val systems: List<DrmSystem> by lazy { readSystems() }

    fun getDrmSystems(): List<DrmSystem> = systems

    private fun readSystems(): List<DrmSystem> {
        if (!MediaDrm.isCryptoSchemeSupported(C.WIDEVINE_UUID)) return emptyList()
        return try {
            val drm = MediaDrm(C.WIDEVINE_UUID)
            try {
                listOf(DrmSystem("widevine", drm.getPropertyString(SECURITY_LEVEL_KEY)))
            } finally {
                // Closed in finally, so the MediaDrm is released even when reading the property
                // throws.
                drm.close()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }
}
