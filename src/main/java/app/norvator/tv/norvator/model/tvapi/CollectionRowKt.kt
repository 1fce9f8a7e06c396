/*
 * Picks a details-row layout for a collection row from its title and the caller's flags.
 */
@file:JvmName("CollectionRowKt")

package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.extensions.isInt

fun CollectionRow.getType(
    isVODRelatedRow: Boolean = false,
    isEpisodeCollection: Boolean = false,
    isMoreLikeRelatedRow: Boolean = false
): DetailsAssetRow.Type {
        // Order matters: a numeric title such as "2" is always SEASON, and a blank title counts
        // only for episode collections.
        return when {
            title?.isInt() == true -> DetailsAssetRow.Type.SEASON
            title.isNullOrBlank() && isEpisodeCollection -> DetailsAssetRow.Type.SEASON
            isVODRelatedRow || isMoreLikeRelatedRow -> DetailsAssetRow.Type.SINGLE_GRID
            else -> DetailsAssetRow.Type.SINGLE
        }
    }
