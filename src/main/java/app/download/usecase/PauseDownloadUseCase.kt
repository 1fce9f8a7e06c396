/*
 * Pauses a download by setting a stop reason on it through the app's download service.
 */
package app.download.usecase

import android.content.Context
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.offline.DownloadService
import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService
import tv.norvator.download_to_go.exoplayer.model.Download as AppDownload

/**
 * Stops a download where it is; it keeps what it has downloaded.
 */
@UnstableApi
class PauseDownloadUseCase(private val context: Context) {
    /**
     * media3 keeps a download stopped while its stop reason differs from STOP_REASON_NONE.
     * ResumeDownloadUseCase clears that reason again.
     */
    operator fun invoke(download: AppDownload) = DownloadService.sendSetStopReason(
        context, NorvatorDownloadService::class.java, download.id(), STOP_REASON_PAUSED, false
    )

    companion object {
        // Any value other than STOP_REASON_NONE stops the download; 1 marks a stop made by this
        // use case.
        const val STOP_REASON_PAUSED = 1
    }
}
