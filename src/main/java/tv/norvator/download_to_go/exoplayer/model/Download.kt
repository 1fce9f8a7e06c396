/*
 * Wraps a media3 download record and maps its state and progress to the app's own terms, using the
 * app content decoded from the request's data bytes.
 */
package tv.norvator.download_to_go.exoplayer.model

import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.offline.DownloadRequest
import app.norvator.tv.norvator.model.tvapi.getNow
import kotlin.math.roundToInt
import androidx.media3.exoplayer.offline.Download as Media3Download

/**
 * One download as the download manager keeps it, with the content the app stored in its request.
 */
@UnstableApi
class Download(private val download: Media3Download) {

    /**
     * Decoded once at construction; request data that is not a serialized DownloadContent makes
     * construction throw.
     */
    val content: DownloadContent = DownloadContent.fromBytes(download.request.data)

    val request: DownloadRequest
        get() = download.request

    fun id(): String = download.request.id

    /**
     * Media3 states not listed here, such as queued and restarting, fall to QUEUED.
     */
    fun state(): DownloadState = when (download.state) {
        Media3Download.STATE_DOWNLOADING -> DownloadState.DOWNLOADING
        Media3Download.STATE_STOPPED -> DownloadState.PAUSED
        // Expiry is judged at call time, so the same completed download can turn from COMPLETED to
        // EXPIRED between calls.
        Media3Download.STATE_COMPLETED ->
            if (content.isLicenseExpired(getNow())) DownloadState.EXPIRED else DownloadState.COMPLETED
        Media3Download.STATE_FAILED -> DownloadState.FAILED
        Media3Download.STATE_REMOVING -> DownloadState.REMOVING
        else -> DownloadState.QUEUED
    }

    /**
     * How much is downloaded, in percent; 100 once completed.
     */
    fun progress(): Int =
        if (download.state == Media3Download.STATE_COMPLETED) 100
        else download.percentDownloaded.takeIf { it >= 0f }?.roundToInt() ?: 0
}

/**
 * Reads the title of the asset decoded when the wrapper was built.
 */
fun Download.title(): String? = content.asset.title
