/*
 * Lets a tile read row-wide facts from its adapter. isTitleSuppressed defaults to false, so titles
 * show unless an adapter overrides it.
 */
package adapters

import amplitude.AmplitudeParams
import app.norvator.tv.norvator.model.tvapi.ShortAsset

/**
 * What an asset list tells its tiles: the row they sit in, their subtitles, whether their titles
 * show and whether the user may delete their assets.
 */
interface TileAdapter {
    fun rowTitle(): String?

    fun subtitleFor(asset: ShortAsset): String?

    fun analyticsParams(): AmplitudeParams?

    fun isTitleSuppressed(): Boolean = false

    fun isDeletable(): Boolean
}
