/*
 * Sends analytics to Emarsys through EmarsysHelper and queues events while the Wi-Fi-only
 * preference is on and the connection is mobile. Each tracking method wraps its call in a closure
 * for send. send either runs the closure at once or appends it to pendingEvents, and
 * sendPendingEvents later runs that queue in order once sending is allowed. setUserInfo does not
 * go through send, so it is never queued.
 */
package app.tracking

import android.content.Context
import android.net.ConnectivityManager
import app.analytics.AnalyticsTracker
import app.network.NetworkReceiver
import app.norvator.tv.norvator.model.UserInfoModel
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.settings.store.UserPreferences
import app.zenvoto.EmarsysHelper

/**
 * Tracks through the Emarsys messaging service. With Wi-Fi only on, events raised on a mobile
 * network are held back, in order, until [sendPendingEvents] runs off it.
 */
class EmarsysAnalyticsHelper(
    context: Context,
    sharedPrefs: UserPreferences,
    private val emarsysHelper: EmarsysHelper
) : AnalyticsTracker {

    private val connectivityManager =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * setWifiOnly writes this without the lock, and volatile makes the new value visible to the
     * next sender. The starting value is read once from the preferences.
     */
    @Volatile
    private var isWifiOnly = sharedPrefs.isWifiOnly()
    /**
     * Guarded by its own monitor: every read and write happens inside synchronized(pendingEvents).
     */
    private val pendingEvents = ArrayList<() -> Unit>()

    private fun isSendingHeldBack() = isWifiOnly && NetworkReceiver.isMobileNetwork(connectivityManager)

    /**
     * Checks and queues under the lock but runs the event outside it, so a slow send does not hold
     * up other callers.
     */
    private fun send(event: () -> Unit) {
        synchronized(pendingEvents) {
            if (isSendingHeldBack()) {
                pendingEvents.add(event)
                return
            }
        }
        event()
    }

    private fun sendEvent(eventName: String, vararg attributes: Pair<String, String?>) {
        // Null attributes are dropped, and with none left the helper gets null instead of an empty
        // map. The map is built at call time, even when the event is queued.
        val values = attributes.mapNotNull { (key, value) -> value?.let { key to it } }.toMap()
        send { emarsysHelper.sendEvent(eventName, values.ifEmpty { null }) }
    }

    override fun sendPendingEvents() {
        val events = synchronized(pendingEvents) {
            // Sending is still held back, so the queue stays intact for a later call.
            if (isSendingHeldBack()) return
            // Copies and clears the queue under the lock, then runs the copy outside it, so an
            // event queued in the meantime waits for the next call.
            pendingEvents.toList().also { pendingEvents.clear() }
        }
        events.forEach { it() }
    }

    override fun setWifiOnly(isWifiOnly: Boolean) {
        this.isWifiOnly = isWifiOnly
    }

    override fun trackEvent(eventName: String) = sendEvent(eventName)

    override fun trackPage(pageType: AnalyticsTracker.PageType) = send { emarsysHelper.trackPageView(pageType, pageType.typeName) }

    override fun logAuthEvent(authType: String) = sendEvent("auth", "type" to authType)

    override fun setUserInfo(userInfo: UserInfoModel) {
        emarsysHelper.setUserAttributes(
            mapOf(
                "email" to userInfo.email,
                "products" to userInfo.products?.joinToString(","),
                "offers" to userInfo.offers?.joinToString(",")
            )
        )
    }

    override fun trackParentalControl(isEnabled: Boolean) = sendEvent("parental_control", "enabled" to isEnabled.toString())

    override fun trackPlayerAction(action: String, screen: String, startingPoint: PlayerStartingPoint?, assetType: String?, title: String?, contentId: String?, genre: String?, provider: String?) =
        sendEvent(
            "player_$action", "screen" to screen, "starting_point" to startingPoint?.toString(), "asset_type" to assetType,
            "title" to title, "content_id" to contentId, "genre" to genre, "provider" to provider
        )

    override fun trackError(error: Exception, assetId: String, assetType: String?) =
        sendEvent("error", "asset_id" to assetId, "asset_type" to assetType, "message" to error.message)

    override fun trackRowClick(deviceName: String?, title: String?, selectedObjectId: String?, assetsCount: String?, position: String?, isCollection: Boolean) =
        sendEvent(
            "row_click", "page" to deviceName, "row" to title, "selected_object_id" to selectedObjectId,
            "assets_count" to assetsCount, "position" to position, "collection" to isCollection.toString()
        )
}
