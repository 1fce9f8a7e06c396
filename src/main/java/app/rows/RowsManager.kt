/*
 * Builds the rows of one details section. It asks the asset transaction for the collection's rows
 * for an asset, then loads a page of assets for each row in turn and wraps the page in a
 * DetailsAssetRow. Each asset passes through the data mapper before it is wrapped. Nothing is kept
 * beyond the constructor values.
 */
package app.rows

import app.data.AssetTransaction
import app.mapping.DiscoveryDataMapper
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.DetailsAssetRow
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.VodAsset
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.tvapi.getType

/**
 * The rows of one details section (episodes or related assets), handed to the details view model:
 * the rows the section's collection lists for an asset, each with its first page of assets.
 */
class RowsManager(
    private val transaction: AssetTransaction,
    private val dataMapper: DiscoveryDataMapper,
    private val isEpisodeCollection: Boolean
) {

    /**
     * The rows of [collection] for [asset]. A row without a query, or whose assets fail to load,
     * is left out; a failed collection gives no rows.
     */
    suspend fun rowsFor(asset: ShortAsset, collection: String): List<DetailsAssetRow> {
        // A failed collection request ends the call before any page is loaded.
        val rows = transaction.getCollectionRows(collection, asset.id).getData() ?: return emptyList()
        return rows.collections.mapNotNull { row ->
            val query = row.query ?: return@mapNotNull null
            val page = transaction.getDiscoveryPage(query, null, PAGE_SIZE).getData() ?: return@mapNotNull null
            // Related-row typing applies only when this manager is not for episodes and the asset
            // is a VodAsset.
            val type = row.getType(isVODRelatedRow = !isEpisodeCollection && asset is VodAsset, isEpisodeCollection = isEpisodeCollection)
            // The image type falls back from the row to the collection and then to LANDSCAPE. On a
            // SEASON row a title of "3" gives season 3, while "Season 3" gives null.
            DetailsAssetRow(
                key = query,
                type = type,
                title = row.title.orEmpty(),
                collectionRow = row,
                imageType = row.imageType ?: rows.imageType ?: AdapterImageType.LANDSCAPE,
                nextAssetsModel = page.copy(assets = page.assets.map { dataMapper.mapAsset(it) }),
                seasonNumber = row.title?.toIntOrNull().takeIf { type == DetailsAssetRow.Type.SEASON }
            )
        }
    }

    private companion object {
        const val PAGE_SIZE = 20
    }
}
