/*
 * Wraps a backend call's outcome, so callers branch with an exhaustive when over three cases.
 */
package app.norvator.tv.norvator.model.tvapi

/**
 * Outcome of a backend call: the data, a thrown failure, or an error the server described.
 */
sealed class Result<out T> {

    /**
     * Maps the data of a success and passes either error through unchanged.
     */
    fun <R> map(transform: (T) -> R): Result<R> = when (this) {
        is SuccessResult -> SuccessResult(transform(data))
        is ErrorResult -> this
        is NorvatorErrorResult -> NorvatorErrorResult(error)
    }
}

data class SuccessResult<out T>(val data: T) : Result<T>()

/**
 * Typed Result<Nothing>, so by covariance map returns it unchanged as any Result<R>.
 */
data class ErrorResult(val throwable: Throwable) : Result<Nothing>()

/**
 * Generic in T, unlike ErrorResult, so map has to rebuild it with the new type.
 */
data class NorvatorErrorResult<out T>(val error: NorvatorError) : Result<T>()
