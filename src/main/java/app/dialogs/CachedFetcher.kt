/*
 * Coalesces concurrent calls rather than caching over time: when a fetch ends, running is cleared
 * and the next get() starts a new fetch.
 */
package app.dialogs

import app.norvator.tv.norvator.model.tvapi.Result
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Fetches through [fetch] and hands each result to [onResult]. Callers that ask while a fetch is
 * running wait for that fetch and get its result, so one load serves them all.
 */
class CachedFetcher<T>(
    private val fetch: suspend () -> Result<T>,
    private val onResult: suspend (Result<T>) -> Unit
) {
    private val lock = Mutex()
    private var running: CompletableDeferred<Result<T>>? = null

    suspend fun get(): Result<T> {
        val (deferred, owner) = lock.withLock {
            // Under the lock, the first caller creates the deferred and becomes its owner; later
            // callers reuse it.
            running?.let { it to false } ?: CompletableDeferred<Result<T>>().also { running = it }.let { it to true }
        }
        if (owner) {
            try {
                val result = fetch()
                onResult(result)
                deferred.complete(result)
            } catch (e: Throwable) {
                deferred.completeExceptionally(e)
            } finally {
                lock.withLock { running = null }
            }
        }
        return deferred.await()
    }
}
