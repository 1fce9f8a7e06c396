/*
 * Each call probes for Widevine again and always lists dash before hls. A device without Widevine
 * gets an empty drm list, e.g. drm [] with protocols [dash, hls].
 */
package app.norvator.tv.norvator.model.player

import android.media.MediaDrm
import androidx.media3.common.C
import app.norvator.tv.norvator.model.player.requests.MediaParametersRequest

/**
 * Builds the body of a play or download request: the DRM systems and stream protocols this
 * device can play.
 */
class MediaParametersFactory {

    fun getMediaParametersRequest(): MediaParametersRequest = MediaParametersRequest(
        drm = if (isWidevineSupported()) listOf(WIDEVINE) else emptyList(),
        protocols = listOf(DASH, HLS)
    )

    /**
     * runCatching turns any exception from the probe into false.
     */
    private fun isWidevineSupported(): Boolean =
        runCatching { MediaDrm.isCryptoSchemeSupported(C.WIDEVINE_UUID) }.getOrDefault(false)

    companion object {
        private const val WIDEVINE = "widevine"
        private const val DASH = "dash"
        private const val HLS = "hls"
    }
}
