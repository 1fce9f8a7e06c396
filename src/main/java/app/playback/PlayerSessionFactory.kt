/*
 * Builds PplSessionController instances from dependencies held once, so callers need only call
 * createSession. Each call constructs a new controller. Every controller receives the same
 * preferences, user data provider, coroutine scope, network receiver, Gson, HTTP client, tablet
 * flag and preferred-locale flow.
 */
package app.playback

import kotlinx.coroutines.CoroutineScope
import app.http.HttpClient
import app.network.NetworkReceiver
import app.settings.store.UserPreferences
import app.norvator.tv.norvator.model.account.UserDataProvider
import com.google.gson.Gson
import java.util.Locale

class PlayerSessionFactory (
    private val sharedPrefs: UserPreferences,
    private val userDataProvider: UserDataProvider,
    private val scope: CoroutineScope,
    private val networkReceiver: NetworkReceiver,
    private val gson: Gson,
    private val okHttpClient: HttpClient,
    private val isTablet: Boolean,
    private val preferredLocale: kotlinx.coroutines.flow.StateFlow<Locale>,
) {
    fun createSession(): PplSessionController {
        return PplSessionController(
                sharedPrefs,
                userDataProvider,
                scope,
                networkReceiver,
                gson,
                okHttpClient,
                isTablet,
                preferredLocale
        )
    }

}
