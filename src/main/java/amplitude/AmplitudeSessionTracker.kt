/*
 * Declares what AmplitudeSessionHandler reads and writes: the stored background time and session
 * id, the session and tracking flags, the device facts and the foreground signal it follows.
 */
package amplitude

import app.norvator.tv.norvator.model.tvapi_login.DeviceInfo

/**
 * What the analytics session needs from the app: stored session facts, the foreground state and
 * the device.
 */
interface AmplitudeSessionTracker {
    fun isSessionOpen(): Boolean
    fun setTimeWentBackground(amplitudeTimeWentBackground: Long)
    fun getTimeWentBackground(): Long
    fun isTrackingEnabled(): Boolean

    /**
     * Suspends while it passes each foreground (true) or background (false) change to [callback].
     */
    suspend fun observeForeground(callback: (Boolean) -> Unit)
    fun setSessionId(sessionId: Long)
    fun getFeatureLevel(): Int
    fun getDeviceInfo(): DeviceInfo
}
