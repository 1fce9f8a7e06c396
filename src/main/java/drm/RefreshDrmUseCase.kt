/*
 * Calling the use case forwards the request to TvApiService.refreshDrm and returns its response;
 * any exception from that call reaches the caller.
 */
package drm

import app.api.TvApiService
import app.norvator.tv.norvator.model.player.requests.RefreshDRMRequest
import app.norvator.tv.norvator.model.player.response.RefreshDRMResponse

/**
 * Asks the server for the licence URL of a DRM stream (and when to ask again).
 */
class RefreshDrmUseCase(private val tvApiService: TvApiService) {
    suspend operator fun invoke(request: RefreshDRMRequest): RefreshDRMResponse = tvApiService.refreshDrm(request)
}
