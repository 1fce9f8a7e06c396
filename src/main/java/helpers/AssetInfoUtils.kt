/*
 * Reads genres from the asset kinds that hold them, choosing by runtime type. Any other kind of
 * asset yields null.
 */
package helpers

import app.norvator.tv.norvator.model.tvapi.AssetInfo
import app.norvator.tv.norvator.model.tvapi.DownloadAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortSeriesEpg

/**
 * Holds no state, so one shared instance serves all callers.
 */
object AssetInfoUtils {

    /** The genres of assets that carry them; null for the others. */
    fun getGenres(asset: ShortAsset): List<AssetInfo>? = when (asset) {
        is ShortSeriesEpg -> asset.genres
        is DownloadAsset -> asset.genres
        else -> null
    }
}
