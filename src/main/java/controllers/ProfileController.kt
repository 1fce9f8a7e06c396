/*
 * fetchDeviceProfile calls the session API through ResultFactory.safeApiCall and stores whatever
 * Result it returns, failure included, in the state flow before returning it.
 */
package controllers

import app.api.SessionRestApi
import app.core.DeviceProfile
import app.di.members.ResultFactory
import app.norvator.tv.norvator.model.tvapi.Result
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Holds the device profile the TV API gives this device: null until the first fetch, then the
 * latest result, so the pages can read their navigation components from it.
 */
class ProfileController(private val sessionApi: SessionRestApi) {

    private val deviceProfile = MutableStateFlow<Result<DeviceProfile>?>(null)

    /**
     * Read-only view: a collector gets the current value at once, which is null before any fetch.
     */
    fun getDeviceProfile(): StateFlow<Result<DeviceProfile>?> = deviceProfile

    suspend fun fetchDeviceProfile(): Result<DeviceProfile> =
        ResultFactory.safeApiCall { sessionApi.getDeviceProfile() }.also { deviceProfile.value = it }
}
