/*
 * Markers live in a ConcurrentHashMap keyed by the marker's own id, so calls may come from several
 * threads. A marker without an id is ignored, and a newer one with the same id replaces the older.
 */
package controllers

import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import java.util.concurrent.ConcurrentHashMap

/**
 * The stop markers (where each asset was left) recorded on this device, by asset id.
 */
class MarkersController {
    private val markers = ConcurrentHashMap<String, ShortStopMarker>()

    fun setMarker(marker: ShortStopMarker) {
        marker.id?.let { markers[it] = marker }
    }

    fun getMarker(assetId: String): ShortStopMarker? = markers[assetId]

    /**
     * A copy, unaffected by later changes.
     */
    fun getMarkers(): Map<String, ShortStopMarker> = markers.toMap()

    fun removeMarker(assetId: String) {
        markers.remove(assetId)
    }
}
