// Stand-in for the ad service behind the discovery pages' ads. The ad server is not rebuilt: it
// serves no ads here, so the pages show their rows without ads and nothing is prefetched.
package ads

import app.norvator.tv.norvator.model.avod.AvodData

class FetchAdsUseCase {

    /**
     * The ads of the pages; null, as there is no ad server.
     */
    suspend fun fetchAds(): AvodData? = null

    /**
     * Warms the cache for ad media; with no ad server there is none to fetch.
     */
    suspend fun prefetch(urls: List<String>) = Unit
}
