package app.api

import app.norvator.tv.norvator.model.discovery.DiscoveryPageData
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The catalogue endpoints of the TV API that [TvApiService] lacks.
 */
interface CatalogApi {

    @GET("discovery/{name}")
    suspend fun getDiscoveryPage(@Path("name") name: String): DiscoveryPageData
}
