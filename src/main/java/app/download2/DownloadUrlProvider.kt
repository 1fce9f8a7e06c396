package app.download2

import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.tvapi.Result

/**
 * DownloadUrlRepository implements this over DownloadApi, and callers only receive a Result.
 */
interface DownloadUrlProvider {

  /**
   * Fetches the URL under which the asset can be downloaded.
   */
  suspend fun fetchDownloadUrl(assetId: String): Result<MediaUrl>
}
