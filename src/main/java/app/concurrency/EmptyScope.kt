/*
 * Gives a CoroutineScope singleton whose context is always EmptyCoroutineContext, holding no job
 * or dispatcher.
 */
package app.concurrency

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * A scope with an [EmptyCoroutineContext].
 */
public object EmptyScope : CoroutineScope {
    override val coroutineContext: CoroutineContext
        get() = EmptyCoroutineContext
}
