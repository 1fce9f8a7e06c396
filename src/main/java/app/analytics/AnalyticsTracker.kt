package app.analytics

import app.norvator.tv.norvator.model.UserInfoModel
import app.norvator.tv.norvator.model.player.PlayerStartingPoint

/**
 * The app's usage tracking: screens, actions and the user's profile.
 */
interface AnalyticsTracker {

    enum class PageType(val typeName: String) {
        OPEN_SOURCE_LIBS("open_source_libs")
    }

    fun trackEvent(eventName: String)

    fun trackPage(pageType: PageType)

    fun logAuthEvent(authType: String)

    fun setUserInfo(userInfo: UserInfoModel)

    fun trackParentalControl(isEnabled: Boolean)

    /**
     * Sends the events held back while sending was not allowed.
     */
    fun sendPendingEvents()

    /**
     * With Wi-Fi only on, events are held back while the device is on a mobile network.
     */
    fun setWifiOnly(isWifiOnly: Boolean)

    fun trackPlayerAction(
        action: String,
        screen: String,
        startingPoint: PlayerStartingPoint?,
        assetType: String?,
        title: String?,
        contentId: String?,
        genre: String?,
        provider: String?
    )

    fun trackError(error: Exception, assetId: String, assetType: String?)

    fun trackRowClick(
        deviceName: String?,
        title: String?,
        selectedObjectId: String?,
        assetsCount: String?,
        position: String?,
        isCollection: Boolean
    )
}
