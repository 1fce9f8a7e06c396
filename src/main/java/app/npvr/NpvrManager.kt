/*
 * Gives PvrManager the recording ids by asking the TV API for the assets under a query built from
 * the current page id. It returns null when offline or when the request throws, and otherwise the
 * ids of the assets that have one. The nested enum and data classes describe the choices in a
 * sign-in prompt.
 */
package app.npvr

import app.api.TvApiService
import app.config.ConfigSource
import app.core.TranslationService
import app.network.NetworkReceiver
import app.settings.store.UserPreferences
import pvr.PvrManager

/**
 * The network PVR: the user's recordings as the TV API lists them, under the query
 * "recordings:<page id>" (or "recordings" before a page is set).
 */
class NpvrManager(
    translator: TranslationService,
    private val networkReceiver: NetworkReceiver,
    flavorConstants: ConfigSource,
    sharedPrefs: UserPreferences,
    private val tvApiService: TvApiService
) : PvrManager(translator, networkReceiver, flavorConstants, sharedPrefs) {

    override suspend fun getRecordings(): List<String>? {
        // Offline, no request is made and the result is null.
        if (!networkReceiver.isConnected()) return null
        // For page id 7 the query is "recordings:7".
        val query = currentPageId?.let { "$RECORDINGS_QUERY:$it" } ?: RECORDINGS_QUERY
        // runCatching turns any thrown failure into null; null assets also give null, and assets
        // without an id are dropped.
        return runCatching { tvApiService.getAssets(query).assets?.mapNotNull { it.id } }.getOrNull()
    }

    /** What the user chose in a sign-in/sign-up prompt, as it is logged. */
    enum class AuthLogAction { REGISTER, SIGNUP, SIGN_IN_ORO, SIGN_IN_TVAPI }

    /** The prompt's buttons: the first always shown, the second optional. */
    data class AuthActionResult(val first: AuthActionEvent, val second: AuthActionEvent?) {
        data class AuthActionEvent(val key: String, val action: AuthLogAction)
    }

    private companion object {
        const val RECORDINGS_QUERY = "recordings"
    }
}
