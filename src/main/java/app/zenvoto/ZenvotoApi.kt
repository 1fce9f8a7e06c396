package app.zenvoto

import app.analytics.AnalyticsTracker
import app.messages.ZenvotoMessage
import app.norvator.tv.norvator.model.login.ZenvotoCredentials

/**
 * ZenvotoModule supplies the ZenvotoHelper itself as this API.
 */
interface ZenvotoApi {

    /**
     * Credentials and the Firebase flag default to null.
     */
    fun initialise(zenvotoCredentials: ZenvotoCredentials? = null, isFirebaseEnabled: Boolean? = null): Boolean
    fun resume()
    fun pause()
    fun setupContact(userId: String, forceSetup: Boolean = false)
    fun setUserState(userType: String?, userState: String?)

    fun clearCache()
    fun register()
    fun setPushEnabled(enabled: Boolean)
    suspend fun getMessages(): List<ZenvotoMessage>
    suspend fun getMessage(messageId: String): ZenvotoMessage?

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
