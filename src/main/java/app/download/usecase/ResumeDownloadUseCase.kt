/*
 * Resumes a download in whichever way its current state calls for.
 */
package app.download.usecase

import android.content.Context
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadService
import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService
import tv.norvator.download_to_go.exoplayer.model.DownloadState
import tv.norvator.download_to_go.exoplayer.model.Download as AppDownload

/**
 * Lets a paused download go on, and starts a failed one again from its request.
 */
@UnstableApi
class ResumeDownloadUseCase(private val context: Context) {
    /**
     * A failed download is added again from its stored request. In every other state, only the
     * stop reason set by PauseDownloadUseCase is cleared.
     */
    operator fun invoke(download: AppDownload) = if (download.state() == DownloadState.FAILED) {
        DownloadService.sendAddDownload(context, NorvatorDownloadService::class.java, download.request, false)
    } else {
        // STOP_REASON_NONE lets media3 queue the download again, and it keeps what was already
        // downloaded.
        DownloadService.sendSetStopReason(
            context, NorvatorDownloadService::class.java, download.id(), Download.STOP_REASON_NONE, false
        )
    }
}
