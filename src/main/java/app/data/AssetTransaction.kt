/*
 * Declares the reads and writes the app makes for assets, playback, pages, schedules, favourites
 * and environments; each answers a Result for the caller to check.
 */
package app.data

import app.norvator.tv.norvator.ds.models.favourite.FavouriteUpdate
import app.norvator.tv.norvator.model.discovery.DiscoveryPageData
import app.norvator.tv.norvator.model.player.requests.MediaParametersRequest
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.tvapi.LibraryCollectionRows
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortEpg

/**
 * The TV API calls for assets, pages, favourites and environments, each answering a [Result].
 */
interface AssetTransaction {

    /**
     * Answers one asset in its short form.
     */
    suspend fun getAsset(id: String): Result<ShortAsset>

    suspend fun fetchAsset(id: String): Result<ShortAsset>

    /**
     * The request carries the playback parameters; the answer describes the stream to play.
     */
    suspend fun getMediaUrl(id: String, request: MediaParametersRequest): Result<MediaUrl>

    suspend fun getVodMediaUrl(id: String, request: MediaParametersRequest): Result<MediaUrl>

    /**
     * The name picks the discovery page, which comes whole in one call.
     */
    suspend fun getDiscoveryPageData(name: String): Result<DiscoveryPageData>

    /**
     * One page of the assets that [query] selects, starting after [next] when given.
     */
    suspend fun getDiscoveryPage(query: String, next: String?, pageLimit: Int): Result<NextAssetsModel>

    /**
     * The rows of the collection [name] (a library, or a details section for [assetId]).
     */
    suspend fun getCollectionRows(name: String, assetId: String? = null): Result<LibraryCollectionRows>

    /**
     * The programmes of [channelId] in the schedule that air between [from] and [until] (ms).
     */
    suspend fun getSchedule(channelId: String, from: Long, until: Long): Result<List<ShortEpg>>

    /**
     * The ids of the user's favourite assets.
     */
    suspend fun getFavourites(): Result<List<String>>

    /**
     * Sends a change to the favourites; success carries no value.
     */
    suspend fun updateFavourites(update: FavouriteUpdate): Result<Unit>

    /**
     * The values are untyped, so callers cast each one.
     */
    suspend fun fetchEnvironments(): Result<Map<String, Any>>
}
