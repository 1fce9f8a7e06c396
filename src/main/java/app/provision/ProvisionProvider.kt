/*
 * Caches the last provision that loaded. getProvision serves the cache and loads only while it is
 * empty; fetchProvision always loads and replaces the cache on success.
 */
package app.provision

import app.api.SessionRestApi
import app.di.members.ResultFactory
import app.network.WebRequest
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Loads the provision from the TV API and keeps the last one loaded.
 */
class ProvisionProvider(private val webRequest: WebRequest) {

    /**
     * Volatile, so a provision stored by a load on an IO thread is seen by getProvision on any
     * thread.
     */
    @Volatile
    private var provision: Provision? = null
    private val mutex = Mutex()

    /**
     * The provision already loaded, else a fresh one; null when none can be loaded.
     */
    suspend fun getProvision(): Provision? = provision ?: fetchProvision()

    /**
     * Loads the provision again. A failed load gives null and keeps the one loaded before. The lock
     * is held on IO alone, so a caller that blocks the main thread on it never waits for a load that
     * has to resume there.
     */
    suspend fun fetchProvision(): Provision? = withContext(Dispatchers.IO) {
        // Callers that find the cache empty at the same time each load, one after another, because
        // the lock does not re-check the cache.
        mutex.withLock {
            val result = ResultFactory.safeApiCall { webRequest.createService(SessionRestApi::class.java).getProvision() }
            (result as? SuccessResult)?.data?.also { provision = it }
        }
    }
}
