/*
 * Declares two Retrofit suspend calls whose path segment is the name argument. A null assetId
 * leaves the asset query parameter out of the request, so the plain collection is asked for.
 */
package app.api

import app.norvator.tv.norvator.model.discovery.DiscoveryPageData
import retrofit2.http.GET
import app.norvator.tv.norvator.model.tvapi.LibraryCollectionRows
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The catalogue endpoints of the TV API that [TvApiService] lacks.
 */
interface CatalogApi {

    /**
     * Answers the parsed page, or throws when the call or its parsing fails, as Retrofit suspend
     * calls do.
     */
    @GET("discovery/{name}")
    suspend fun getDiscoveryPage(@Path("name") name: String): DiscoveryPageData

    /**
     * The rows of the collection [name]; with [assetId], the rows it lists for that asset.
     */
    @GET("collections/{name}")
    suspend fun getCollection(@Path("name") name: String, @Query("asset") assetId: String? = null): LibraryCollectionRows
}
