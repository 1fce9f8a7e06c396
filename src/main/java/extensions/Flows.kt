package extensions

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/**
 * Suspends until the flow emits, and gives that first value.
 */
suspend fun <T> Flow<T>.awaitFirst(): T = first()
