/*
 * Adds login, playback and incoming-message hooks to the push API, and gives resume, pause,
 * clearCache and register empty default bodies.
 */
package app.zenvoto

import com.google.firebase.messaging.RemoteMessage

/**
 * The push and inbox service as the app uses it: the [EmarsysApi] and the calls around login,
 * playback and incoming push messages.
 */
interface EmarsysHelper : EmarsysApi {
    fun onMessageReceived(remoteMessage: RemoteMessage)
    fun logout()
    fun onAppReady()
    fun trackPlayDuration()
    fun clearPushToken()

    override fun resume() {}
    override fun pause() {}
    override fun clearCache() {}
    override fun register() {}
}
