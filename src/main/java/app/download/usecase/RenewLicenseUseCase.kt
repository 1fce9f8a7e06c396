/*
 * Asks the server for the asset's download URL again and resends the same download under its
 * existing id, so the request carries a new licence expiry.
 */
package app.download.usecase

import android.content.Context
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.offline.DownloadService
import app.download2.DownloadUrlProvider
import app.norvator.tv.norvator.model.tvapi.Result
import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService
import tv.norvator.download_to_go.exoplayer.model.Download

/**
 * Renews a download's licence through the server: only when the server hands out the asset's
 * download again does its new expiry replace the old one, and the download is brought up to date
 * with it. A refused or failed request leaves the download as it was.
 */
@UnstableApi
class RenewLicenseUseCase(
    private val context: Context,
    private val downloadUrlProvider: DownloadUrlProvider,
) {
    /**
     * Uses the download's stored id and asset rather than appendUserId. media3 therefore merges
     * the request into the existing download, and the download's data then holds the new expiry.
     */
    suspend operator fun invoke(download: Download): Result<Unit> =
        downloadUrlProvider.fetchDownloadUrl(download.content.assetId).map { mediaUrl ->
            val request = downloadRequest(download.id(), download.content.asset, mediaUrl)
            // The download is sent without asking for the service to start in the foreground, as
            // in DownloadStreamUseCase.
            DownloadService.sendAddDownload(context, NorvatorDownloadService::class.java, request, false)
        }
}
