/*
 * createCompletable builds a CompletableValueImpl with an optional parent; completeWith sends a
 * Result to complete, or to completeExceptionally if it failed.
 */
package app.concurrency

fun <T> createCompletable(parent: Job? = null): CompletableValue<T> {
    return CompletableValueImpl(parent)
}

fun <T> CompletableValue<T>.completeWith(result: Result<T>): Boolean {
    val exceptionOrNull = result.exceptionOrNull()
    return if (exceptionOrNull == null) {
        complete(result.getOrNull() as T)
    } else {
        completeExceptionally(exceptionOrNull)
    }
}
