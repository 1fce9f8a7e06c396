/*
 * Each emission carries the whole list, not a set of changes.
 */
package downloads

import kotlinx.coroutines.flow.Flow
import tv.norvator.download_to_go.exoplayer.model.DownloadItem

/**
 * The user's downloads, and every later change of them.
 */
interface DownloadsUseCase {
    fun downloads(): Flow<List<DownloadItem>>
}
