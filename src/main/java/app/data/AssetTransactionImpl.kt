/*
 * Implements AssetTransaction over services taken from webRequest: TvApiService for assets,
 * playback, schedules and favourite reads, CatalogApi for discovery pages and collections, and
 * getApi for the favourites update and environments. Every call goes through
 * ResultFactory.safeApiCall, and API models become app models through map.
 */
package app.data

import app.api.CatalogApi
import app.core.TranslationService
import app.di.members.ResultFactory
import app.network.WebRequest
import app.norvator.tv.norvator.ds.models.favourite.FavouriteUpdate
import app.norvator.tv.norvator.model.discovery.DiscoveryPageData
import app.norvator.tv.norvator.model.player.requests.MediaParametersRequest
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.tvapi.DeletableType
import app.norvator.tv.norvator.model.tvapi.LibraryCollectionRows
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.settings.store.UserPreferences

class AssetTransactionImpl(
    private val webRequest: WebRequest,
    private val sharedPrefs: UserPreferences,
    private val translator: TranslationService
) : AssetTransaction {

    /**
     * A getter, so each call asks webRequest for its current service, and a replaced service is
     * used from the next call on.
     */
    private val tvApi get() = webRequest.getTvApiService()

    override suspend fun getAsset(id: String): Result<ShortAsset> =
        ResultFactory.safeApiCall { tvApi.getAsset(id) }.map { it.toShortAsset() }

    /**
     * Same path as getAsset.
     */
    override suspend fun fetchAsset(id: String): Result<ShortAsset> = getAsset(id)

    override suspend fun getMediaUrl(id: String, request: MediaParametersRequest): Result<MediaUrl> =
        ResultFactory.safeApiCall { tvApi.playAsset(id, request) }

    /**
     * Same path as getMediaUrl, so both kinds of request are made alike.
     */
    override suspend fun getVodMediaUrl(id: String, request: MediaParametersRequest): Result<MediaUrl> =
        getMediaUrl(id, request)

    /**
     * A CatalogApi is asked of webRequest on every call; none is kept here.
     */
    override suspend fun getDiscoveryPageData(name: String): Result<DiscoveryPageData> =
        ResultFactory.safeApiCall { webRequest.createService(CatalogApi::class.java).getDiscoveryPage(name) }

    /**
     * next goes out as the from parameter, null asking for the first page. A null asset list gives
     * an empty page, a null seriesGrouped counts as false, and deletableType is the first
     * DeletableType whose deletable equals the page's, or null if none does.
     */
    override suspend fun getDiscoveryPage(query: String, next: String?, pageLimit: Int): Result<NextAssetsModel> =
        ResultFactory.safeApiCall { tvApi.getAssets(query, from = next, limit = pageLimit) }.map { page ->
            NextAssetsModel(
                assets = page.assets.orEmpty().map { it.toShortAsset() },
                seriesGrouped = page.seriesGrouped == true,
                playlist = page.playlist,
                deletableType = DeletableType.values().firstOrNull { it.deletable == page.deletable },
                nextAsset = page.next
            )
        }

    override suspend fun getCollectionRows(name: String, assetId: String?): Result<LibraryCollectionRows> =
        ResultFactory.safeApiCall { webRequest.createService(CatalogApi::class.java).getCollection(name, assetId) }

    /**
     * The schedule is fetched without the time window, which is applied here: only channels
     * matching channelId stay, programmes that don't convert to ShortEpg are dropped, and a
     * programme stays when it overlaps the window. With from 1000 and until 2000, 500–1500 stays,
     * while 0–1000 and 2000–2500 go, since touching an edge is not overlap.
     */
    override suspend fun getSchedule(channelId: String, from: Long, until: Long): Result<List<ShortEpg>> =
        ResultFactory.safeApiCall { tvApi.getSchedule(channelId) }.map { schedule ->
            schedule.channels.orEmpty().filter { it.channelId == channelId }
                .flatMap { channel -> channel.programs.orEmpty().map { it.toShortAsset() } }
                .filterIsInstance<ShortEpg>()
                .filter { it.startTime < until && it.endTime > from }
        }

    /**
     * A null asset list gives an empty list.
     */
    override suspend fun getFavourites(): Result<List<String>> =
        ResultFactory.safeApiCall { tvApi.getFavourites() }.map { it.assets.orEmpty() }

    /**
     * Favourites are read through TvApiService but written through the UserApi from getApi.
     */
    override suspend fun updateFavourites(update: FavouriteUpdate): Result<Unit> =
        ResultFactory.safeApiCall { webRequest.getApi().updateFavourites(update) }

    override suspend fun fetchEnvironments(): Result<Map<String, Any>> =
        ResultFactory.safeApiCall { webRequest.getApi().getEnvironments() }
}
