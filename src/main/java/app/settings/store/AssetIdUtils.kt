/*
 * Reads two values off a ShortAsset: the highest number in its rating categories, and its channel
 * id.
 */
package app.settings.store

import app.norvator.tv.norvator.model.tvapi.ShortAsset

/**
 * Stateless. A new regex is built for each category on every call, and "12-16" counts as 12,
 * because only the first run of digits is read.
 */
object AssetIdUtils {

    /**
     * The highest age found in the asset's rating categories, such as "16" or "PG-12"; 0 when
     * none carries a number.
     */
    fun getAgeRating(asset: ShortAsset): Int =
        asset.ratingCategories.orEmpty().mapNotNull { category ->
            Regex("\\d+").find(category)?.value?.toIntOrNull()
        }.maxOrNull() ?: 0

    /**
     * The channel the asset belongs to, if any.
     */
    fun getParentId(asset: ShortAsset): String? = asset.channelId
}
