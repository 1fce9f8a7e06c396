/*
 * Adapts app storage and services to the AmplitudeSessionTracker interface. The session-open flag,
 * background timestamp, tracking flag and session id are read from and written to UserPreferences.
 * Foreground changes come from the AppStateEvent stream. Feature level and device info come from
 * constructor values.
 */
package app.base

import amplitude.AmplitudeSessionTracker
import app.norvator.tv.norvator.model.tvapi_login.DeviceInfo
import app.device.DeviceInfoProvider
import app.di.members.AppStateEvent
import app.settings.store.UserPreferences

class AppStateStore(
        private val sharedPrefs: UserPreferences,
        private val appStateEvent: AppStateEvent,
        private val featureLevel: Int,
        private val deviceInfoProvider: DeviceInfoProvider
) : AmplitudeSessionTracker {

    override fun isSessionOpen() = sharedPrefs.isSessionOpen()

    override fun setTimeWentBackground(amplitudeTimeWentBackground: Long) {
        sharedPrefs.setTimeWentBackground(amplitudeTimeWentBackground)
    }

    override fun getTimeWentBackground() = sharedPrefs.getTimeWentBackground()

    override fun isTrackingEnabled() = sharedPrefs.isTrackingEnabled()

    /**
     * Suspends for as long as the collect call runs, handing each emitted value straight to the
     * callback.
     */
    override suspend fun observeForeground(callback: (Boolean) -> Unit) {
        appStateEvent.collect { callback(it) }
    }

    override fun setSessionId(sessionId: Long) {
        sharedPrefs.setSessionId(sessionId)
    }

    override fun getFeatureLevel() = featureLevel

    override fun getDeviceInfo(): DeviceInfo = deviceInfoProvider.provide()
}
