/*
 * Holds at most one CompletableDeferred that callers create, complete and wait on.
 * awaitWithTimeout returns null both on timeout and when no deferred exists. Completing the
 * deferred clears the field, so the next wait needs a new createDeferred call.
 */
package app.dialogs

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull

class TimeoutHelper
{
    private var deferred: CompletableDeferred<Unit>? = null

    suspend fun awaitWithTimeout(timeoutMillis: Long): Unit?
    {
        return withTimeoutOrNull(timeoutMillis)
        {
            val current = getDeferred() ?: return@withTimeoutOrNull null
            current.await()
            Unit
        }
    }

    fun getDeferred(): CompletableDeferred<Unit>?
    {
        return deferred
    }

    fun hasDeferred(): Boolean
    {
        return null != deferred
    }

    fun createDeferred()
    {
        deferred = CompletableDeferred<Unit>()
    }

    fun completeDeferred()
    {
        deferred?.complete(Unit)
        deferred = null
    }
}
