/*
 * Sends a remove command for one download to the app's download service.
 */
package app.download.usecase

import android.content.Context
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.offline.DownloadService
import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService
import tv.norvator.download_to_go.exoplayer.model.Download as AppDownload

/**
 * Removes a download with what it has downloaded.
 */
@UnstableApi
class RemoveDownloadUseCase(private val context: Context) {
    /**
     * The command goes by id alone, so it applies whether the download is running, paused or
     * finished.
     */
    operator fun invoke(download: AppDownload) =
        DownloadService.sendRemoveDownload(context, NorvatorDownloadService::class.java, download.id(), false)
}
