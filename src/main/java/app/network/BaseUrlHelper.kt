package app.network

import app.settings.store.UserPreferences

/**
 * Resolves the TV API base URL from the endpoint stored in the preferences, so that a test or a run
 * can point the app at any host by that setting.
 */
class BaseUrlHelper(private val sharedPrefs: UserPreferences) {

    /**
     * The stored endpoint, or [defaultEndpoint] while none is stored.
     */
    fun getBaseUrl(defaultEndpoint: String): String = sharedPrefs.endpoint ?: defaultEndpoint
}
