/*
 * Connects Firebase Cloud Messaging to the app. The app component fills the fields in onCreate.
 * After that, each new token goes to both the push helper and the Firebase initializer, and each
 * message goes to the push helper.
 */
package app.norvator.tv.norvator.fcm

import app.norvator.tv.norvator.ExApplication
import app.settings.store.BroadcastIntentMap
import app.settings.store.UserPreferences
import app.zenvoto.EmarsysHelper
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import di.firebase.FirebaseInitializer

/**
 * Receives push messages and token changes, and hands them to the push SDK helper.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {

    lateinit var emarsysHelper: EmarsysHelper
    lateinit var sharedPreferenceHelper: UserPreferences
    lateinit var broadcastIntentMap: BroadcastIntentMap
    lateinit var firebaseInitializer: FirebaseInitializer

    override fun onCreate() {
        super.onCreate()
        // Injection follows super.onCreate and comes before any callback, since the lateinit
        // fields are read there.
        ExApplication.appComponent().inject(this)
    }

    override fun onNewToken(token: String) {
        emarsysHelper.setPushToken(token)
        // The token goes to the push helper first, then to the Firebase initializer.
        firebaseInitializer.registerToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        emarsysHelper.onMessageReceived(message)
    }
}
