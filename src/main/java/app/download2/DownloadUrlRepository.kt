/*
 * Implements DownloadUrlProvider. For each asset id it builds the request body from
 * MediaParametersFactory, posts it through DownloadApi, and returns the outcome as a Result
 * produced by executeSafely with the DownloadNotifier.
 */
package app.download2

import app.download.core.DownloadNotifier
import app.network.executeSafely
import app.norvator.tv.norvator.model.player.MediaParametersFactory
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.tvapi.Result

class DownloadUrlRepository(
  private val downloadApi: DownloadApi,
  private val mediaParametersFactory: MediaParametersFactory,
  private val provider: DownloadNotifier,
) : DownloadUrlProvider {

  override suspend fun fetchDownloadUrl(assetId: String): Result<MediaUrl> = executeSafely(provider) {
    downloadApi.requestDownloadUrl(
      assetId,
      mediaParametersFactory.getMediaParametersRequest(),
    )
  }
}
