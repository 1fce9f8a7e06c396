/*
 * Keeps the reduced asset data stored for downloaded content. It passes fixed empty values and the
 * UNKNOWN type up to ShortAsset, so the genres given to the base are always empty while this class
 * keeps its own list. Series details come in through EpisodeAsset.
 */
package app.norvator.tv.norvator.model.tvapi

/**
 * Only the subset of the entire short asset info that is kept for a downloaded content.
 */
class DownloadAsset(
        id: String,
        title: String,
        val age: Int,
        override val seriesId: String? = null,
        override var seriesTitle: String? = null,
        override val seriesSeason: String? = null,
        override val seriesEpisode: Int? = null,
        override val ratingCategories: List<String>? = null,
        val genres: List<AssetInfo>? = null,
        val formats: List<AssetInfo>? = null,
        override var seriesPosters: ArrayList<AssetImage>? = null,
        override val pgAuthority: String? = null
) : ShortAsset(
        id = id,
        assetType = AssetType.UNKNOWN,
        title = title,
        altTitle = "",
        genres = emptyList(),
        year = "",
        assetImages = arrayListOf(),
        genreIds = emptyList(),
        formatIds = emptyList(),
        ratingCategories = ratingCategories
), EpisodeAsset {
    /**
     * Uses the EpisodeAsset default implementation, named explicitly because the class has two
     * supertypes.
     */
    override val hasSeries: Boolean
        get() = super<EpisodeAsset>.hasSeries
}
