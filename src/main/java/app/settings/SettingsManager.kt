/*
 * Reads and saves the account's remote settings through the web API, wrapping each call in
 * ResultFactory.safeApiCall. Every successful response goes through keep, which updates the
 * in-memory copy, then the guidance age in the preferences, then the JSON copy. getSettings tries
 * memory first, then the stored JSON, then the network.
 */
package app.settings

import app.di.members.ResultFactory
import app.network.WebRequest
import app.norvator.tv.norvator.model.tvapi.Settings
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.settings.store.UserPreferences
import com.google.gson.Gson

/**
 * The account's remote settings (parental control and guidance age). The last settings the server
 * gave are kept in memory and, as JSON, in the preferences, so they outlive a restart.
 */
class SettingsManager(
    private val sharedPrefs: UserPreferences,
    private val webRequest: WebRequest,
    private val gson: Gson
) {
    /**
     * Volatile, so a value written on one thread is seen by reads on another.
     */
    @Volatile
    private var settings: Settings? = null

    /**
     * The kept settings, else those stored, else a fresh load; null when none can be had.
     */
    suspend fun getSettings(): Settings? = settings ?: storedSettings() ?: fetchSettings()

    /**
     * Loads the settings from the server; null when that fails.
     */
    suspend fun fetchSettings(): Settings? =
        keep(ResultFactory.safeApiCall { webRequest.getApi().getSettings() })

    /**
     * Saves the parental-control state and guidance age on the server and keeps what it returns;
     * null when saving fails.
     */
    suspend fun saveParentalSettings(enabled: Boolean, age: Int): Settings? =
        keep(ResultFactory.safeApiCall { webRequest.getApi().saveSettings(Settings(enabled, age)) })

    /**
     * Has the same effect as saveParentalSettings.
     */
    suspend fun updateValleNor(enabled: Boolean, age: Int): Settings? = saveParentalSettings(enabled, age)

    /**
     * Any result other than a SuccessResult with data returns null and leaves both memory and the
     * stored JSON unchanged.
     */
    private fun keep(result: app.norvator.tv.norvator.model.tvapi.Result<Settings>): Settings? =
        (result as? SuccessResult)?.data?.also {
            settings = it
            // Recorded as the guidance age, so guidance switched off and on again restores it.
            sharedPrefs.setDefaultLevel(it.valleNorAge)
            sharedPrefs.getSharedPreferences().edit().putString(KEY_SETTINGS, gson.toJson(it)).apply()
        }

    /**
     * A stored copy is loaded into memory, so later getSettings calls skip reading the
     * preferences.
     */
    private fun storedSettings(): Settings? =
        sharedPrefs.getSharedPreferences().getString(KEY_SETTINGS, null)
            ?.let { gson.fromJson(it, Settings::class.java) }
            ?.also { settings = it }

    private companion object {
        const val KEY_SETTINGS = "kRemoteSettings"
    }
}
