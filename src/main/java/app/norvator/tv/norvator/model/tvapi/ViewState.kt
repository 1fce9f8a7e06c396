package app.norvator.tv.norvator.model.tvapi

/**
 * State of a screen or row that loads its data.
 */
sealed class ViewState<out T> {
    class Loading<out T> : ViewState<T>()
    class Empty<out T> : ViewState<T>()
    class NoResults<out T> : ViewState<T>()
    data class Populated<out T>(val data: T) : ViewState<T>()
    data class ThrowableError<out T>(val throwable: Throwable) : ViewState<T>()
    data class NorvatorError<out T>(
        val norvatorError: app.norvator.tv.norvator.model.tvapi.NorvatorError
    ) : ViewState<T>()
}

/**
 * An empty list is Empty, any other list is Populated.
 */
val <T> List<T>.asViewState: ViewState<List<T>>
    get() = if (isEmpty()) ViewState.Empty() else ViewState.Populated(this)
