/*
 * Declares what the app can ask of the push and inbox service: setup, contact and user state, push
 * settings, inbox messages and their tags, the badge count and event tracking. The suspending
 * members deliver inbox data or the outcome of a tag call asynchronously, and the rest return at
 * once.
 */
package app.zenvoto

import app.analytics.AnalyticsTracker
import app.messages.EmarsysMessage
import app.norvator.tv.norvator.model.login.EmarsysCredentials

/**
 * EmarsysModule supplies the EmarsysHelper itself as this API.
 */
interface EmarsysApi {

    /**
     * Credentials and the Firebase flag default to null.
     */
    fun initialise(emarsysCredentials: EmarsysCredentials? = null, isFirebaseEnabled: Boolean? = null): Boolean
    fun resume()
    fun pause()
    /**
     * With forceSetup true, an implementation may set the contact before its own setup has
     * finished.
     */
    fun setupContact(userId: String, forceSetup: Boolean = false)
    fun setUserState(userType: String?, userState: String?)

    fun clearCache()
    fun register()
    fun setPushEnabled(enabled: Boolean)
    suspend fun getMessages(): List<EmarsysMessage>
    suspend fun getMessage(messageId: String): EmarsysMessage?

    suspend fun getBadgeCount(): Int?
    fun setPushToken(token: String)

    fun trackPageView (pageType: AnalyticsTracker.PageType, pageId:String?)
    fun trackAsset(assetTitle: String, owner: String?, serieTitle: String?)

    fun sendEvent(eventName: String, eventAttributes:Map<String,String>?=null)
    /**
     * Unlike the attributes given to sendEvent, these values may be null.
     */
    fun setUserAttributes(map: Map<String, String?>)
    suspend fun removeTag(messageId: String, tag: EventTag):Boolean
    suspend fun containsTag(messageId: String, tag: EventTag):Boolean

    fun reset()
}
