/*
 * Implements CompletableValue on CompletableJobBase: both completion methods go through
 * tryComplete, an exception first wrapped in CompletedExceptionally, and completed casts the
 * stored state back to T; init attaches the optional parent.
 */
package app.concurrency

/**
 * A [CompletableValue] backed by [CompletableJobBase].
 **/
@OptIn(ExperimentalMarker::class)
internal class CompletableValueImpl<T>(
    parent: Job?
) : CompletableJobBase(true), CompletableValue<T> {

    override fun completeExceptionally(exception: Throwable): Boolean {
        return tryComplete(CompletedExceptionally(exception))
    }

    override fun complete(value: T) = tryComplete(value)

    override fun isCompleteOnce() = true

    init {
        attachParent(parent)
    }

    override val completed: T
        get() = state as T

    override suspend fun await(): T = awaitInternal() as T

}
