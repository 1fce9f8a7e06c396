package app.norvator.tv.norvator.model.player.response

import app.norvator.tv.norvator.model.player.requests.RefreshDRMRequest

/**
 * The request that renews this stream's DRM licence; null for a stream without DRM or without a
 * refresh token.
 */
fun MediaUrl.getRefreshDrm(): RefreshDRMRequest? = drm?.refreshToken?.let { RefreshDRMRequest(it) }
