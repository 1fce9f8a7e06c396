/*
 * Implements every AnalyticsTracker call with an empty body, so each returns at once, reads none
 * of its arguments and keeps no state. Nothing is ever queued, so sendPendingEvents has nothing to
 * flush.
 */
package app.analytics

import app.norvator.tv.norvator.model.UserInfoModel
import app.norvator.tv.norvator.model.player.PlayerStartingPoint

/**
 * Records nothing; used while stats or the user's analytics consent are off.
 */
class NoOpAnalyticsTracker : AnalyticsTracker {
    override fun trackEvent(eventName: String) {}
    override fun trackPage(pageType: AnalyticsTracker.PageType) {}
    override fun logAuthEvent(authType: String) {}
    override fun setUserInfo(userInfo: UserInfoModel) {}
    override fun trackParentalControl(isEnabled: Boolean) {}
    override fun sendPendingEvents() {}
    override fun setWifiOnly(isWifiOnly: Boolean) {}
    /**
     * Null starting points, asset types, titles and ids are accepted like any other value, since
     * none is read.
     */
    override fun trackPlayerAction(action: String, screen: String, startingPoint: PlayerStartingPoint?, assetType: String?, title: String?, contentId: String?, genre: String?, provider: String?) {}
    /**
     * The exception is neither logged nor rethrown.
     */
    override fun trackError(error: Exception, assetId: String, assetType: String?) {}
    override fun trackRowClick(deviceName: String?, title: String?, selectedObjectId: String?, assetsCount: String?, position: String?, isCollection: Boolean) {}
}
