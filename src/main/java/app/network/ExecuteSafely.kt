/*
 * Wraps a suspending call in a connection check and error mapping, so callers get a Result instead
 * of an exception.
 */
package app.network

import app.download.core.DownloadNotifier
import app.norvator.tv.norvator.model.tvapi.NetworkException
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import kotlinx.coroutines.CancellationException

/**
 * Runs [call] only while [notifier] reports a connection, and turns its outcome into a [Result]:
 * the data on success, the notifier's error result for no connection or a failed call.
 */
suspend fun <T> executeSafely(notifier: DownloadNotifier, call: suspend () -> T): Result<T> {
    // The connection is checked first, so without one the call never starts.
    if (!notifier.isConnected()) return notifier.toErrorResult(NetworkException("No network connection"))
    return try {
        SuccessResult(call())
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine ends as cancelled; the Exception catch below
        // would otherwise turn it into an error result.
        throw e
    } catch (e: Exception) {
        notifier.toErrorResult(e)
    }
}
