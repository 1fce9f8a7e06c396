/*
 * Starts the download of one asset. It checks the network, fetches the download URL from the
 * server, wraps it in a request under an id that joins the user's id to the asset id, and sends
 * that request to the app's download service.
 */
package app.download.usecase

import android.content.Context
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.offline.DownloadService
import app.download.core.DownloadIdResolver
import app.download.core.DownloadNotifier
import app.download2.DownloadUrlProvider
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService

/**
 * Starts downloading an asset, when the network allows downloads: the server gives the stream,
 * which is downloaded under the user's own id for the asset.
 */
@UnstableApi
class DownloadStreamUseCase(
    private val context: Context,
    private val downloadUrlProvider: DownloadUrlProvider,
    private val notifier: DownloadNotifier,
    private val idResolver: DownloadIdResolver,
) {
    suspend operator fun invoke(asset: ShortAsset): Result<Unit> {
        // The check runs before any server call, so a blocked network costs no request, and the
        // error is built through the notifier.
        if (!notifier.isDownloadAllowed()) {
            return notifier.toErrorResult(IllegalStateException("Downloads are not allowed on this network"))
        }
        // The download id is the asset id with the user id appended, which is the same form
        // FetchDownloadsUseCase filters on.
        return downloadUrlProvider.fetchDownloadUrl(asset.id).map { mediaUrl ->
            val request = downloadRequest(idResolver.appendUserId(asset.id), asset, mediaUrl)
            // The final false sends the add command without asking for the service to start in the
            // foreground.
            DownloadService.sendAddDownload(context, NorvatorDownloadService::class.java, request, false)
        }
    }
}
