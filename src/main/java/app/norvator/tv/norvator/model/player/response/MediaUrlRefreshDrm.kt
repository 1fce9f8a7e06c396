package app.norvator.tv.norvator.model.player.response

import app.norvator.tv.norvator.model.player.requests.RefreshDRMRequest

/**
 * Property form of [getRefreshDrm].
 */
val MediaUrl.refreshDrm: RefreshDRMRequest?
    get() = getRefreshDrm()
