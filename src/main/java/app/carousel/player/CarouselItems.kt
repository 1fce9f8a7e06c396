/*
 * Fetches each episode's series in its own async block. awaitAll keeps the input order, and inside
 * coroutineScope one failing fetch cancels the others and the failure propagates to the caller.
 */
package app.carousel.player

import app.norvator.tv.norvator.model.tvapi.AssetData
import app.norvator.tv.norvator.model.tvapi.EpisodeAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * The carousel's items: each asset and, for an episode, its series, whose title art the page
 * shows. The series are fetched side by side.
 */
suspend fun List<ShortAsset>.enrichItems(view: CarouselView): List<AssetData> = coroutineScope {
    // Non-episodes and episodes without a seriesId get a null series and cause no fetch.
    map { asset ->
        async { AssetData(asset, (asset as? EpisodeAsset)?.seriesId?.let { view.fetchSeries(it) }) }
    }.awaitAll()
}
