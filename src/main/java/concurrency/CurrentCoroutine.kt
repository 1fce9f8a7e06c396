package concurrency

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.job
import kotlin.coroutines.coroutineContext

/**
 * A scope on the calling coroutine's own context, so work launched in it ends with the caller.
 */
suspend fun currentScope(): CoroutineScope = CoroutineScope(coroutineContext)

/**
 * The calling coroutine's job.
 */
suspend fun currentJob(): Job = coroutineContext.job
