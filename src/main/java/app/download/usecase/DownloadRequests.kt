/*
 * Builds the media3 DownloadRequest used both to start and to renew a download. The asset and its
 * licence expiry travel with the request as its data bytes.
 */
package app.download.usecase

import android.net.Uri
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.offline.DownloadRequest
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.getNow
import tv.norvator.download_to_go.exoplayer.model.DownloadContent

/**
 * The request that downloads [mediaUrl] under [downloadId]. It keeps the asset and, when the
 * stream has a licence to refresh, the time the server allows it to play until.
 */
@UnstableApi
internal fun downloadRequest(downloadId: String, asset: ShortAsset, mediaUrl: MediaUrl): DownloadRequest {
    // refreshAfter is taken as seconds from now, so 3600 gives now plus 3,600,000 ms. With no DRM
    // or no refreshAfter, the expiry is null.
    val licenseExpiresAt = mediaUrl.drm?.refreshAfter?.let { getNow() + it * 1000L }
    return DownloadRequest.Builder(downloadId, Uri.parse(mediaUrl.url))
        .setMimeType(mimeTypeOf(mediaUrl.mediaType))
        .setData(DownloadContent(asset, licenseExpiresAt).toBytes())
        .build()
}

/**
 * The match ignores case, so "DASH" and "dash" give the same MIME type. Any other media type
 * leaves it null.
 */
private fun mimeTypeOf(mediaType: String): String? = when (mediaType.lowercase()) {
    "dash" -> MimeTypes.APPLICATION_MPD
    "hls" -> MimeTypes.APPLICATION_M3U8
    else -> null
}
