package app.provision

import app.api.SessionRestApi
import app.di.members.ResultFactory
import app.network.WebRequest
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Loads the provision from the TV API and keeps the last one loaded.
 */
class ProvisionProvider(private val webRequest: WebRequest) {

    @Volatile
    private var provision: Provision? = null
    private val mutex = Mutex()

    /**
     * The provision already loaded, else a fresh one; null when none can be loaded.
     */
    suspend fun getProvision(): Provision? = provision ?: fetchProvision()

    /**
     * Loads the provision again. A failed load gives null and keeps the one loaded before.
     */
    suspend fun fetchProvision(): Provision? = mutex.withLock {
        val result = ResultFactory.safeApiCall { webRequest.createService(SessionRestApi::class.java).getProvision() }
        (result as? SuccessResult)?.data?.also { provision = it }
    }
}
