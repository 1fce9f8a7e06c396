/*
 * initialize looks up the messaging instance and, when the token task succeeds, passes the token
 * to registerToken. That reads the account id, then registers the token with it on a coroutine in
 * the given scope and dispatcher. A missing Firebase setup or a failed registration only logs a
 * warning.
 */
package di.firebase

import android.util.Log
import app.core.TokenTagHandler
import app.settings.store.UserPreferences
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Fetches the push token and registers it, tagged with the account, through the TokenTagHandler.
 */
class FirebaseInitializer(
    private val coroutineScope: CoroutineScope,
    private val sharedPreferenceHelper: UserPreferences,
    private val tokenTagHandler: TokenTagHandler,
    private val dispatcher: CoroutineDispatcher
) {

    /**
     * A build without Firebase configuration has no default FirebaseApp; push is then left off.
     */
    fun initialize() {
        val messaging = try {
            FirebaseMessaging.getInstance()
        } catch (e: IllegalStateException) {
            Log.w(TAG, "Firebase is not configured; push tokens are not registered.", e)
            return
        }
        // Runs only when the token task succeeds; a failed task is not reported.
        messaging.token.addOnSuccessListener { registerToken(it) }
    }

    /**
     * Without an account there is nothing to tag the token with, so it is not sent.
     */
    fun registerToken(token: String) {
        // Read before launching. A token that arrives while there is no account id is dropped, not
        // kept for later.
        val accountId = sharedPreferenceHelper.getAccountId() ?: return
        coroutineScope.launch(dispatcher) {
            try {
                tokenTagHandler.registerToken(token, accountId)
            } catch (e: Exception) {
                Log.w(TAG, "Push token registration failed.", e)
            }
        }
    }

    private companion object {
        const val TAG = "FirebaseInitializer"
    }
}
