/*
 * Narrows the tracker's stream of all downloads to those of the signed-in user, filtering again on
 * every emission.
 */
package app.download.usecase

import androidx.media3.common.util.UnstableApi
import app.download.core.DownloadIdResolver
import app.download.core.DownloadTracker
import downloads.DownloadsUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import tv.norvator.download_to_go.exoplayer.model.DownloadItem

/**
 * The downloads of the signed-in user: those whose id carries the user's identifier.
 */
@UnstableApi
class FetchDownloadsUseCase(
    private val tracker: DownloadTracker,
    private val idResolver: DownloadIdResolver,
) : DownloadsUseCase {

    /**
     * Keeps an item only when its id equals its asset id passed through appendUserId, as
     * DownloadStreamUseCase builds it. Downloads stored under another user's id drop out.
     */
    override fun downloads(): Flow<List<DownloadItem>> = tracker.downloads.map { items ->
        items.filter { it.info.downloadId == idResolver.appendUserId(it.info.content.assetId) }
    }
}
