/*
 * Declares the app's analytics contract, plus one static helper that places coach marks. The
 * helper works in window coordinates. It reads the positions of the anchor and the overlay
 * container, subtracts them to get margins inside the container, and shifts the mark down by the
 * anchor's height, so the mark's top meets the anchor's bottom. Marks are tagged with their key,
 * which lets a new mark replace an old one and lets a click remove it.
 */
package app.analytics

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.config.ConfigSource
import app.core.TranslationService
import app.norvator.tv.norvator.model.UserInfoModel
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import tv.norvator.norvator_components.ActivityComponents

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

    /**
     * showCoachMark is callable as AnalyticsTracker.showCoachMark, without a tracker instance.
     */
    companion object {

        /**
         * Places the coach mark [key] in [overlay], just below [anchor]; its text is the translation
         * of "sg.ui.coachmark.<key>" in lower case. A mark already placed under the same key is
         * replaced, and a click on the mark removes it. The caller shows the overlay.
         */
        fun showCoachMark(key: String, translator: TranslationService, flavorConstants: ConfigSource, anchor: View, overlay: ActivityComponents) {
            val container = overlay.overlay
            // Removes an earlier mark with the same tag, so at most one mark per key is in the
            // container.
            container.findViewWithTag<View>(key)?.let(container::removeView)
            // Take an anchor at window (200, 500) that is 80 high, in a container at (0, 100): the
            // mark gets left 200 and top 500 - 100 + 80 = 480.
            val anchorPosition = IntArray(2).also(anchor::getLocationInWindow)
            val containerPosition = IntArray(2).also(container::getLocationInWindow)
            val mark = TextView(anchor.context).apply {
                tag = key
                // The key is lower-cased before the lookup; for example, "Search" reads
                // sg.ui.coachmark.search.
                text = translator.translate("sg.ui.coachmark.${key.lowercase()}")
                // The click removes the mark itself, and other marks stay.
                setOnClickListener { container.removeView(it) }
            }
            container.addView(mark, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                leftMargin = anchorPosition[0] - containerPosition[0]
                topMargin = anchorPosition[1] - containerPosition[1] + anchor.height
            })
        }
    }
}
