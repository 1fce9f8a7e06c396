/*
 * Keeps the analytics session id current by following foreground changes. Going to the background
 * stores the time in the tracker. Coming back starts a new session when none is open or the gap
 * passes the timeout. The id is the start time in milliseconds and is also handed to the tracker.
 * logEvent skips events while tracking is off, starts a session when none exists, adds the device
 * properties and logs any rejected upload.
 */
package app.analytics

import amplitude.AmplitudeSessionTracker
import amplitude.AmplitudeUploader
import app.errors.ErrorResponseLogger

/**
 * The analytics session: a new one starts when the app comes back after more than five minutes in
 * the background, or when none is open. Events are sent with the session id and the device, and
 * rejected uploads are kept in [errorResponseLogger].
 */
class AmplitudeSessionHandler(
    private val sessionTracker: AmplitudeSessionTracker,
    private val errorResponseLogger: ErrorResponseLogger
) {
    @Volatile
    var sessionId: Long = NO_SESSION
        private set

    /**
     * Follows the app between foreground and background; suspends while it does.
     */
    suspend fun observeAppState() {
        sessionTracker.observeForeground { isForeground ->
            val now = System.currentTimeMillis()
            // Only the background time is stored here; the session decision waits for the return
            // to the foreground.
            if (isForeground) onForeground(now) else sessionTracker.setTimeWentBackground(now)
        }
    }

    fun onForeground(now: Long) {
        val inBackgroundFor = now - sessionTracker.getTimeWentBackground()
        // Suppose the app went to the background at 1_000_000 ms. Returning at 1_400_000 gives a
        // gap of 400_000, which is over 300_000, so a new session starts. Returning at 1_200_000
        // keeps the old one.
        if (sessionId == NO_SESSION || !sessionTracker.isSessionOpen() || inBackgroundFor > SESSION_TIMEOUT_MS) {
            startSession(now)
        }
    }

    fun startSession(now: Long = System.currentTimeMillis()) {
        // The session id is the start time in epoch milliseconds.
        sessionId = now
        sessionTracker.setSessionId(now)
    }

    /**
     * Sends one event while tracking is enabled.
     */
    fun logEvent(eventType: String, properties: Map<String, Any?>, userId: String?) {
        if (!sessionTracker.isTrackingEnabled()) return
        // Events logged before any foreground change still get a session.
        if (sessionId == NO_SESSION) startSession()
        val device = sessionTracker.getDeviceInfo()
        // Map plus lets the added device keys overwrite any caller properties with the same names.
        val allProperties = properties + mapOf(
            "feature_level" to sessionTracker.getFeatureLevel(),
            "device_type" to device.deviceType,
            "os_version" to device.osVersion,
            "app_version" to device.appVersion
        )
        // A non-null result is a rejected upload, and its code, error and missing field go to the
        // error logger.
        AmplitudeUploader.upload(eventType, userId, device.deviceId, sessionId, allProperties)?.let {
            errorResponseLogger.log(it.code, it.error, it.missingField)
        }
    }

    private companion object {
        const val NO_SESSION = -1L
        /**
         * Five minutes: 5 * 60 * 1000 = 300_000 ms.
         */
        const val SESSION_TIMEOUT_MS = 5 * 60 * 1000L
    }
}
