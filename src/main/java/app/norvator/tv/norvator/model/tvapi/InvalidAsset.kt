/*
 * Marks an unusable asset: a ShortAsset with empty id and title, UNKNOWN type and empty
 * collections.
 */
package app.norvator.tv.norvator.model.tvapi

class InvalidAsset : ShortAsset(
        id = "",
        assetType = AssetType.UNKNOWN,
        title = "",
        altTitle = "",
        genres = emptyList(),
        year = "",
        assetImages = arrayListOf(),
        genreIds = emptyList(),
        formatIds = emptyList()
)
