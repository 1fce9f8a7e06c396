/*
 * Drives the Emarsys SDK for the app. It sets the SDK up from the stored credentials and push
 * preference, then forwards tracking, contact, push-token and inbox calls to it. A coroutine
 * started at construction re-runs initialise whenever either preference emits, and initialise
 * either does one-time setup or removes the push token and contact. The isInitialized flag gates
 * almost every method, which returns early or an empty value while it is false. Inbox results are
 * cached in an expirable holder, visible-message counts go to badgeEvent, and SDK events reach
 * emarsysEventFlow through one shared handler.
 */
package app.zenvoto

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationManagerCompat
import app.analytics.AnalyticsTracker.PageType
import app.zenvoto.event.EmarsysEvent
import app.zenvoto.event.EmarsysEventBuilder
import app.extensions.isHidden
import app.settings.store.UserPreferences
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.common.expireIn
import app.norvator.tv.norvator.model.consumable.Consumable
import app.norvator.tv.norvator.model.consumable.asConsumable
import app.norvator.tv.norvator.model.login.EmarsysCredentials
import app.norvator.tv.norvator.model.login.isEmpty
import app.util.EventNameFormatter
import app.messages.EmarsysMessage
import com.emarsys.CompletionListener
import com.emarsys.Emarsys
import com.emarsys.EmarsysConfig
import com.emarsys.EventHandler
import com.emarsys.PushMessageHandler
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import org.json.JSONObject

class EmarsysManager(
    private val application: ExApplication,
    private val emarsysEventFlow: MutableStateFlow<Consumable<EmarsysEvent>>,
    private val emarsysEventBuilder: EmarsysEventBuilder,
    private val sharedPref: UserPreferences,
    private val badgeEvent: MutableStateFlow<Int>,
    private val scope: CoroutineScope,
    private val emarsysCredentialsProvider: EmarsysCredentialsProvider,
    private val loginEvent: MutableStateFlow<String>
) : EmarsysHelper {

    /**
     * Becomes true only after setup succeeds, and goes back to false when initialise finds empty
     * credentials or push turned off.
     */
    private var isInitialized: Boolean = false

    /**
     * Holds the last fetched inbox list. Callers treat a null value as a reason to fetch again.
     */
    private var inboxMessages: Expirable<List<EmarsysMessage>> = Expirable()

    /**
     * The contact field id from the latest credentials, or null when none were found. setupContact
     * sets a contact only while it is non-null.
     */
    private var fieldId: Int? = null

    /**
     * Shared by every SDK call. A non-null error is only printed, so no failure reaches the
     * callers.
     */
    private val completionListener = CompletionListener { logError(it) }

    /**
     * Registered for both in-app and notification events in initEmarsys. An event without a
     * payload is dropped.
     */
    private val eventHandler = object : EventHandler {
        override fun handleEvent(context: Context, eventName: String, payload: JSONObject?) {
            payload?.let {
                val event = emarsysEventBuilder.build(eventName, it)
                // Compares the inner event, not the wrapper, so the same event is not republished
                // in a new Consumable.
                if (emarsysEventFlow.value.value != event) {
                    emarsysEventFlow.value = event.asConsumable()
                }
            }
        }
    }

    init {
        ExApplication.component().inject(this@EmarsysManager)
        // Re-initialise whenever the credentials key or the push setting changes
        scope.launch {
            // Either preference changing triggers setup. initialise() re-reads both preferences
            // itself rather than using the emitted pair.
            combine(
                sharedPref.observe { it.credentialsKey },
                sharedPref.observe { it.isPushEnabled }
            ) { key, enabled -> Pair(key, enabled) }.collect {
                initialise()
            }
        }
    }

    /**
     * Synchronized so that calls from the preference collector and from onMessageReceived do not
     * overlap.
     */
    @Synchronized
    override fun initialise(emarsysCredentials: EmarsysCredentials?, isFirebaseEnabled: Boolean?): Boolean {
        // Explicit arguments win. Otherwise the credentials are looked up under the stored
        // credentials key and the push flag comes from preferences.
        val credentials = emarsysCredentials ?: emarsysCredentialsProvider.getCredentials(sharedPref.credentialsKey)
        val isEnabled = isFirebaseEnabled ?: sharedPref.isPushEnabled
        // Updated on every call, even when setup is then skipped, so setupContact always sees the
        // latest field id.
        fieldId = credentials?.contactFieldId

        isInitialized = if (!credentials.isEmpty() && isEnabled) {
            // Once initialised, later calls keep true without running setup again. The else branch
            // runs clearPushToken and reset before the assignment, while the flag still holds its
            // old value, so they act only when a previous setup succeeded.
            if (isInitialized) isInitialized else initEmarsys(credentials.applicationId!!)
        } else {
            clearPushToken()
            reset()
            false
        }
        return isInitialized
    }

    /**
     * Sends a "play" event. The owner and series keys are added only when present, so a movie with
     * no series sends asset_title and owner_name only.
     */
    override fun trackAsset(assetTitle: String, owner: String?, serieTitle: String?) {
        if (!isInitialized) return
        val mapAtt = hashMapOf<String, String>()
        mapAtt["asset_title"] = assetTitle
        owner?.let { mapAtt["owner_name"] = it }
        serieTitle?.let { mapAtt["series_title"] = it }
        Emarsys.trackCustomEvent("play", mapAtt, completionListener)
    }

    override fun setPushToken(token: String) {
        if (!isInitialized) return
        Emarsys.push.setPushToken(token, completionListener)
    }

    /**
     * Creates two channels, id "1" with low importance and id "2" with high importance. Creating
     * an id that already exists does not add a second channel.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannels(application: Application) {
        val notificationManager = NotificationManagerCompat.from(application)
        val defaultChannel = NotificationChannel(
            "1",
            "low",
            NotificationManager.IMPORTANCE_LOW
        )
        val highImportanceChannel = NotificationChannel(
            "2",
            "high",
            NotificationManager.IMPORTANCE_HIGH
        )
        notificationManager.createNotificationChannel(defaultChannel)
        notificationManager.createNotificationChannel(highImportanceChannel)
    }

    override fun trackPageView(type: PageType, pageId: String?) {
        if (!isInitialized) return
        // Stays null when pageId is null, so the event then carries no page_id.
        var attributes: Map<String, String>? = null
        pageId?.let {
            attributes = mapOf<String, String>(PAGE_ID to it)
        }
        // For example, a typeName of "home" gives "access_home", which sendEvent then formats.
        sendEvent(ACCESS + type.typeName, attributes)
    }

    override suspend fun containsTag(messageId: String, tag: EventTag): Boolean {
        if (!isInitialized) return false
        // Resolves to true when the callback reports no error (null), and false otherwise.
        return suspendCoroutine { continuation ->
            Emarsys.messageInbox.addTag(tag.tag, messageId) { continuation.resume(it == null) }
        }
    }

    override suspend fun removeTag(messageId: String, tag: EventTag): Boolean {
        if (!isInitialized) return false
        return suspendCoroutine { continuation ->
            Emarsys.messageInbox.removeTag(tag.tag, messageId) { continuation.resume(it == null) }
        }
    }

    /**
     * Also reached from setupContact whenever no contact can be set.
     */
    override fun reset() {
        if (!isInitialized) { return }
        Emarsys.clearContact()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Sets up on demand, because a message can arrive before the preference flows have
        // triggered setup.
        if (!initialise()) return
        PushMessageHandler.handleMessage(application, remoteMessage)
    }

    /**
     * Sends a "logout" event with no attributes. It does not clear the contact.
     */
    override fun logout() {
        if (!isInitialized) return
        Emarsys.trackCustomEvent("logout", null, completionListener)
    }

    /**
     * initEmarsys calls this right after it sets the flag, so it runs once per successful setup.
     * setPushEnabled(true) resumes in-app messages.
     */
    override fun onAppReady() {
        if (isInitialized) {
            setPushEnabled(true)
            // Push is resumed unconditionally, but "app_ready" is sent only when the push
            // preference is on.
            if (sharedPref.isPushEnabled) {
                Emarsys.trackCustomEvent("app_ready", null, completionListener)
            }
        }
    }

    override
    /**
     * Each non-null value becomes its own event. If both are null, nothing is sent.
     */
    fun setUserState(userType: String?, userStatus: String?) {
        if (!isInitialized) return
        userType?.let {
            Emarsys.trackCustomEvent("user_type", mapOf("user_type" to it), completionListener)
        }
        userStatus?.let {
            Emarsys.trackCustomEvent("user_status", mapOf("user_status" to it), completionListener)
        }
    }

    /**
     * Sends the whole map as a "logged_in" event, passing null values to the SDK as they are.
     */
    override fun setUserAttributes(map: Map<String, String?>) {
        if (!isInitialized) return
        Emarsys.trackCustomEvent("logged_in", map, completionListener)
    }

    /**
     * Pauses or resumes in-app messages through Emarsys.inApp. It does not touch the push token.
     */
    override fun setPushEnabled(enabled: Boolean) {
        if (!isInitialized) return
        with(Emarsys.inApp) {
            if (enabled) resume() else pause()
        }
    }

    /**
     * Sends "play_duration_30". The caller decides when to call it.
     */
    override fun trackPlayDuration() {
        if (!isInitialized) return
        Emarsys.trackCustomEvent("play_duration_30", null, completionListener)
    }

    override suspend fun getMessage(messageId: String): EmarsysMessage? {
        if (!isInitialized) return null
        // Uses the cached list, fetching first when the cache holds no value. Returns null when no
        // message has the id.
        return getInboxMessages().find { it.id == messageId }
    }

    /**
     * Always fetches from the SDK and bypasses the cache. A successful fetch refreshes the cache
     * as well.
     */
    override suspend fun getMessages(): List<EmarsysMessage> {
        if (!isInitialized) return emptyList()
        return fetchInboxMessages().also {
            // The badge counts only messages that are not hidden, but the full list is returned.
            val count = filterVisibleMessages(it).size
            // For example, 5 fetched messages with 2 hidden emit 3, while all 5 are returned.
            badgeEvent.emit(count)
        }
    }

    override suspend fun getBadgeCount(): Int {
        if (!isInitialized) return 0
        // Uses the cached list while it has not expired. Otherwise getMessages refetches, which
        // also emits a new badge count.
        return (inboxMessages.value ?: getMessages()).let { filterVisibleMessages(it).size }
    }

    /**
     * Removes the push token from the SDK. initialise calls it during teardown, before the flag
     * drops.
     */
    override fun clearPushToken() {
        if (!isInitialized) return
        Emarsys.push.clearPushToken()
    }

    /**
     * The name goes through EventNameFormatter before sending. The attributes pass unchanged.
     */
    override fun sendEvent(eventName: String, eventAttributes: Map<String, String>?) {
        if (!isInitialized) return
        Emarsys.trackCustomEvent(EventNameFormatter.format(eventName), eventAttributes, completionListener)
    }

    override fun setupContact(userId: String, forceSetup: Boolean) {
        if (!isInitialized && !forceSetup) return
        // Only when a field id exists and the contact field preference is on is the contact set.
        // Otherwise the state is reset.
        fieldId?.takeIf { sharedPref.isContactFieldEnabled }?.let {
            // The return leaves the method, so the reset below runs only when no contact was set.
            Emarsys.setContact(it, userId, completionListener)
            return
        }
        // reset does nothing while the flag is false, so a forced setup without a field id clears
        // nothing.
        reset()
    }

    private suspend fun fetchInboxMessages(): List<EmarsysMessage> {
        if (!isInitialized) return emptyList()
        // A success result caches the list until inboxExpiryMillis passes. An error result yields
        // an empty list and leaves the cache as it was.
        return suspendCoroutine { continuation ->
            Emarsys.messageInbox.fetchMessages { result ->
                result.result?.let {
                    // The preference is divided by 1000 before expireIn: an inboxExpiryMillis of
                    // 60000 passes 60.
                    inboxMessages = it.messages.expireIn(sharedPref.inboxExpiryMillis / 1000)
                    continuation.resume(it.messages)
                }
                result.errorCause?.let {
                    continuation.resume(emptyList())
                }
                Unit
            }
        }
    }

    /**
     * Returns an empty list before setup, so badge counts read 0 until then.
     */
    private fun filterVisibleMessages(messages: List<EmarsysMessage>): List<EmarsysMessage> {
        if (!isInitialized) return emptyList()
        return messages.filter { !it.isHidden() }
    }

    /**
     * Uses the cache when it holds a value. Otherwise getMessages fetches and also emits a badge
     * count.
     */
    suspend fun getInboxMessages() = if (!isInitialized) {
        emptyList()
    } else {
        inboxMessages.value ?: getMessages()
    }

    fun fetchPushToken() {
        // A build without Firebase configuration has no default FirebaseApp, so it has no token.
        if (FirebaseApp.getApps(application).isEmpty()) return
        // The token arrives asynchronously. setPushToken drops it if the flag has gone false in
        // the meantime.
        FirebaseMessaging.getInstance().token.addOnSuccessListener { setPushToken(it) }
    }

    /**
     * The flag is still false until just before onAppReady; initialise then stores this function's
     * result in it. Guarded calls made before that return early, so setupContact needs forceSetup.
     */
    private fun initEmarsys(applicationId: String) = try {
        // An exception here or in any later step is caught below, and initialise then stores false
        // in the flag.
        Emarsys.setup(
            EmarsysConfig.Builder()
                .application(application)
                .applicationCode(applicationId)
                .build()
        )

        // One handler serves both sources, so in-app and notification events feed the same flow.
        Emarsys.inApp.setEventHandler(eventHandler)
        Emarsys.push.setNotificationEventHandler(eventHandler)
        // NotificationChannel needs API 26 (O) or later. Older versions skip channel creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannels(application)
        }

        // The stored contact id takes priority over the user name. If both are null, no contact is
        // set.
        val contactId = sharedPref.emarsysContactId ?: sharedPref.userName
        // For example, a stored contact id is used even when a user name is also stored.
        contactId?.let { setupContact(it, true) }

        fetchPushToken()
        // Set here, before onAppReady, because onAppReady and the methods it calls return early
        // while the flag is false.
        isInitialized = true
        onAppReady()
        true
    } catch (ex: Exception) {
        // The failure is only printed. The flag stays false, so the next preference change or
        // incoming message tries setup again.
        ex.printStackTrace()
        false
    }

    private fun logError(throwable: Throwable?) {
        throwable?.printStackTrace()
    }

    companion object {
        private const val PAGE_ID = "page_id"
        private const val ACCESS = "access_"
    }
}
