/*
 * Describes, for Gson, how the backend phrases collection rows and their queries, and carries what
 * the app builds from them. A CollectionRow names a query and its QueryParams. Running that query
 * yields a NextAssetsModel, whose nextAsset cursor, when set, requests the following page.
 * AssetData pairs a programme or episode with its series. QueryParams, CollectionRow and
 * NextAssetsModel are Serializable, so each can be written with Java serialization together with
 * the ShortAsset values it holds.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A query's extra parameters, as sent to the assets endpoint.
 */
data class QueryParams(
    @SerializedName("params") val params: Map<String, String>?
) : Serializable

/**
 * The field to sort a query on and, optionally, the order.
 */
data class Sorting(
    @SerializedName("field") val field: String,
    @SerializedName("order") val order: String?
)

/**
 * The field by which query results are grouped.
 */
data class Grouping(
    @SerializedName("field") val field: String
)

/**
 * A row of a collection page: its title (or translation label with parameters), the query that
 * fills it and the image type of its tiles.
 */
data class CollectionRow(
    @SerializedName("title") val title: String?,
    @SerializedName("rowTitle") val rowTitle: String?,
    @SerializedName("labelParams") val labelParams: List<String>?,
    @SerializedName("query") val query: String?,
    @SerializedName("queryParams") val queryParams: QueryParams?,
    @SerializedName("imageType") val imageType: AdapterImageType?
) : Serializable

/**
 * A page of assets of a query, with the cursor of the next page.
 */
data class NextAssetsModel(
    val assets: List<ShortAsset>,
    val seriesGrouped: Boolean = false,
    val playlist: String? = null,
    val deletableType: DeletableType? = null,
    val nextAsset: String? = null
) : Serializable

/**
 * An asset with the series it belongs to, if any.
 */
data class AssetData(
    val programOrEpisode: ShortAsset,
    val series: ShortAsset? = null
)
