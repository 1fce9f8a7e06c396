/*
 * Takes an overlay's image URL straight from the overlay, without loading anything.
 */
package app.tv.providers

import app.dialogs.AssetDataCollector
import app.norvator.tv.norvator.model.tvapi.AssetOverlay
import app.norvator.tv.norvator.model.tvapi.ShortAsset

/**
 * The image an asset's owner overlay shows: the overlay's own image URL, or null without an
 * overlay or URL.
 */
object OverlayText {
    /**
     * A blank URL counts as absent, so " " gives null.
     */
    @Suppress("UNUSED_PARAMETER")
    suspend fun getImageUrl(overlay: AssetOverlay?, collector: AssetDataCollector, asset: ShortAsset): String? =
        overlay?.url?.takeIf { it.isNotBlank() }
}
