/*
 * Declares a Retrofit interface whose suspend functions each map to one HTTP call, with paths
 * resolved against the base URL set where the service is built. Each function returns the
 * converted response body directly, so a non-2xx response surfaces as a thrown HttpException
 * rather than a returned value. The asset endpoints share the assets/{id} prefix, and the id
 * argument is placed into the path.
 */
package app.api

import retrofit2.http.POST
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

import app.norvator.tv.norvator.model.Favourites
import app.norvator.tv.norvator.model.player.BlackoutResponse
import app.norvator.tv.norvator.model.player.requests.MediaParametersRequest
import app.norvator.tv.norvator.model.player.requests.RefreshDRMRequest
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.player.response.RefreshDRMResponse
import app.norvator.tv.norvator.model.tvapi.response.AssetListResponse
import app.norvator.tv.norvator.model.tvapi.response.BingeWatchInfoResponse
import app.norvator.tv.norvator.model.tvapi.response.EpgScheduleResponse
import app.norvator.tv.norvator.model.tvapi.response.ShortAssetResponse

interface TvApiService {

    @GET("favourites")
    suspend fun getFavourites(): Favourites

    @POST("refreshdrm")
    suspend fun refreshDrm(@Body body: RefreshDRMRequest): RefreshDRMResponse

    @GET("assets")
    suspend fun getAssets(
        @Query("query") query: String,
        @Query("from") from: String? = null,
        @Query("limit") limit: Int? = null,
        @Query("until") until: String? = null,
        @Query("asset") asset: String? = null,
        @Query("sort") sort: String? = null
    ): AssetListResponse

    /**
     * channels is a single query string, so several channels must be combined into one value
     * before the call.
     */
    @GET("schedule/now")
    suspend fun getSchedule(@Query("channels") channels: String): EpgScheduleResponse

    @GET("assets/{id}/blackouts")
    suspend fun getBlackouts(@Path("id") assetId: String): BlackoutResponse

    /**
     * The media parameters travel as the request body, serialized by the converter the Retrofit
     * instance was built with.
     */
    @POST("assets/{id}/play")
    suspend fun playAsset(@Path("id") id: String, @Body body: MediaParametersRequest): MediaUrl

    /**
     * For example, id a1 with playlist p2 requests assets/a1/next?playlist=p2.
     */
    @GET("assets/{id}/next")
    suspend fun getNextBingeWatch(@Path("id") id: String, @Query("playlist") playlist: String): BingeWatchInfoResponse

    @GET("assets/{id}")
    suspend fun getAsset(@Path("id") id: String): ShortAssetResponse
}
