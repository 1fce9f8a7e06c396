/*
 * Caches the user's entitlements in a StateFlow that only refresh fills. Both the flow and
 * getEntitlements call refresh while the cache is empty. Download qualities are a separate state,
 * which is set only from outside through updateQualities.
 */
package app.entitlements

import app.api.SessionRestApi
import app.di.members.ResultFactory
import app.network.WebRequest
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.onStart

/**
 * The user's entitlements from the TV API. They are loaded when first needed and again on
 * [refresh]; null until a load succeeds.
 */
class EntitlementsController(private val webRequest: WebRequest) {

    private val state = MutableStateFlow<Entitlements?>(null)

    /**
     * The current entitlements and every later change. Collecting loads them when none are loaded.
     */
    val entitlements: Flow<Entitlements?> = state.onStart { if (state.value == null) refresh() }

    /**
     * Returns the same flow as entitlements, so collecting it also triggers a load while nothing
     * is cached.
     */
    fun getEntitlementsFlow(): Flow<Entitlements?> = entitlements

    /**
     * Once one load has succeeded, this returns the cached value with no network call. While the
     * cache is empty, every call loads again.
     */
    suspend fun getEntitlements(): Entitlements? = state.value ?: refresh()

    /**
     * Loads the entitlements again. A failed load gives null and keeps those loaded before.
     */
    suspend fun refresh(): Entitlements? {
        val result = ResultFactory.safeApiCall { webRequest.createService(SessionRestApi::class.java).getEntitlements() }
        // Only a SuccessResult with data updates the state, so collectors never see a failed load
        // turn the value back to null.
        return (result as? SuccessResult)?.data?.also { state.value = it }
    }

    /**
     * Starts empty and is never filled by refresh.
     */
    private val downloadQualities = MutableStateFlow<Map<String, String>>(emptyMap())

    /** The download qualities the entitlements allow, by quality key. */
    val qualities: StateFlow<Map<String, String>> = downloadQualities

    fun updateQualities(qualities: HashMap<String, String>) {
        // Replaces the whole map. StateFlow emits only when the new map differs by equals from the
        // current one.
        downloadQualities.value = qualities
    }
}
