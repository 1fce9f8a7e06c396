/*
 * A Deferred that callers complete themselves, by value or by exception.
 */
package app.concurrency

@SubclassOptInRequired(ExperimentalMarker::class)
interface CompletableValue<T> : Deferred<T> {

    fun completeExceptionally(exception: Throwable): Boolean

    fun complete(value: T): Boolean
}
