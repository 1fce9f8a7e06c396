/*
 * Sealed, so a screen's when expression covers every state.
 */
package app.norvator.tv.norvator.model.tvapi

/**
 * State of a screen or row that loads its data. Only Populated carries data; the other states
 * fit a ViewState of any data type.
 */
sealed class ViewState<out T> {
    /**
     * Plain classes compare by identity, so two Loading() instances are never equal.
     */
    class Loading : ViewState<Nothing>()
    class Empty : ViewState<Nothing>()
    class NoResults : ViewState<Nothing>()
    data class Populated<out T>(val data: T) : ViewState<T>()
    data class ThrowableError(val throwable: Throwable) : ViewState<Nothing>()
    /**
     * Fully qualified because this nested name hides the top-level NorvatorError.
     */
    data class NorvatorError(
        val norvatorError: app.norvator.tv.norvator.model.tvapi.NorvatorError
    ) : ViewState<Nothing>()
}

/**
 * An empty list is Empty, any other list is Populated.
 */
val <T> List<T>.asViewState: ViewState<List<T>>
    get() = if (isEmpty()) ViewState.Empty() else ViewState.Populated(this)
