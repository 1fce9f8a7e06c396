package app.playback

import K6.O_2
import app.http.HttpClient
import app.network.NetworkReceiver
import app.settings.store.UserPreferences
import app.norvator.tv.norvator.model.account.UserDataProvider
import com.google.gson.Gson
import java.util.Locale

class PlayerSessionFactory (
    private val sharedPrefs: UserPreferences,
    private val userDataProvider: UserDataProvider,
    private val scope: O_2,
    private val networkReceiver: NetworkReceiver,
    private val gson: Gson,
    private val okHttpClient: HttpClient,
    private val isTablet: Boolean,
    private val preferredLocale: N6.O_2<Locale?>,
) {
    /**
     * Every call builds a new controller, but all sessions share the same injected scope, HTTP
     * client, Gson, preferences and locale source.
     */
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
