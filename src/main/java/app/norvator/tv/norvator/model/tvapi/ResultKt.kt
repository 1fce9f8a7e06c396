/*
 * Helpers that turn a Result into what the UI needs: the data, a translation key for a notice, or
 * an error state posted to live data.
 */
package app.norvator.tv.norvator.model.tvapi

import androidx.lifecycle.MutableLiveData

/**
 * Function form of [data], for callers that read the value as getData().
 */
fun <T> Result<T>.getData(): T? = data

/**
 * Translation key to show for a failed result: the server's label for a described error, a
 * generic key for a thrown failure, and null for a success.
 */
fun <T> Result<T>.getNotificationLabel(): String? = when (this) {
    is SuccessResult -> null
    is NorvatorErrorResult -> error.label
    is ErrorResult -> "sg.ui.error.something.wrong"
}

/**
 * Returns the data of a success. An error is posted to the live data as an error state and
 * gives null.
 */
fun <T> Result<T>.handleViewState(liveData: MutableLiveData<ViewState<T>>): T? {
    // A success posts nothing, so the caller must post the data itself; postValue lets this run
    // off the main thread.
    when (this) {
        is SuccessResult -> return data
        is ErrorResult -> liveData.postValue(ViewState.ThrowableError(throwable))
        is NorvatorErrorResult -> liveData.postValue(ViewState.NorvatorError(error))
    }
    // Reached only after an error state has been posted.
    return null
}
