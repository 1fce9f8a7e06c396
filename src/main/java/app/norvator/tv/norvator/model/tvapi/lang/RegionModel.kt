package app.norvator.tv.norvator.model.tvapi.lang

/**
 * The region, country and language the app runs with.
 */
data class RegionModel(
    val region: String?,
    val country: String?,
    val language: String?
)
