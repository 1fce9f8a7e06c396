/*
 * Turns a Retrofit HttpException into a code and message pair, preferring the server's own error
 * text.
 */
package app.norvator.tv.norvator.ds.models.stats.errors

import app.norvator.tv.norvator.model.tvapi.response.GenericErrorResponse
import com.google.gson.Gson
import retrofit2.HttpException

/**
 * An HTTP error with the message of its error body.
 */
data class UHttpError(
    val code: Int,
    val message: String?
) {
    companion object {
        /**
         * Reads the server's message from the error body; without one, the HTTP status message.
         */
        fun getHttpError(exception: HttpException): UHttpError {
            // string() consumes the body, so it can be read only once, here.
            val body = exception.response()?.errorBody()?.string()
            val serverMessage = body?.let {
                // A body that is not valid JSON, or has no message, gives null instead of
                // throwing, and the status message is used.
                runCatching { Gson().fromJson(it, GenericErrorResponse::class.java)?.message }.getOrNull()
            }
            return UHttpError(exception.code(), serverMessage ?: exception.message())
        }
    }
}
