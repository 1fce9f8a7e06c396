/*
 * Wraps TvApiService.playAsset for one asset, so callers need not build the media parameters
 * themselves.
 */
package app.api

import app.norvator.tv.norvator.model.player.MediaParametersFactory
import app.norvator.tv.norvator.model.player.response.MediaUrl

/**
 * Asks the server for the stream of an asset. The server decides whether the user may play it.
 */
class PlayerTransaction(
    private val tvApiService: TvApiService,
    private val mediaParametersFactory: MediaParametersFactory
) {
    /**
     * The parameters are taken from the factory on every call and not kept here.
     */
    suspend fun getMediaUrl(assetId: String): MediaUrl =
        tvApiService.playAsset(assetId, mediaParametersFactory.getMediaParametersRequest())
}
