/*
 * Wraps data-layer outcomes in the Result types: success and fromCache both give a SuccessResult,
 * error and failure both give an ErrorResult. safeApiCall and fromException sort exceptions, and
 * apiError tries to read a Retrofit HttpException's error body as a GenericErrorResponse with one
 * shared Gson.
 */
package app.di.members

import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.mapper.ErrorMapper
import app.norvator.tv.norvator.model.tvapi.player_stats.ErrorLevel
import app.norvator.tv.norvator.model.tvapi.response.GenericErrorResponse
import com.google.gson.Gson
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException

/**
 * Builds the [Result]s that the data layer returns.
 */
object ResultFactory {

    /**
     * One Gson instance serves every apiError call.
     */
    private val gson = Gson()

    /**
     * Runs an API call. A 4xx answer whose body carries an error-level error becomes a
     * NorvatorErrorResult; any other failure becomes an ErrorResult.
     */
    suspend fun <T> safeApiCall(call: suspend () -> T): Result<T> = try {
        success(call())
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation keeps propagating instead of turning into an
        // ErrorResult.
        throw e
    } catch (e: Exception) {
        fromException(e)
    }

    /**
     * A failed API call: a 4xx answer whose body carries an error-level error becomes a
     * NorvatorErrorResult; any other failure an ErrorResult.
     */
    fun <T> fromException(e: Throwable): Result<T> = (e as? HttpException)?.let { apiError<T>(it) } ?: error(e)

    fun <T> success(data: T): Result<T> = SuccessResult(data)

    fun <T> fromCache(data: T): Result<T> = SuccessResult(data)

    fun <T> error(throwable: Throwable): Result<T> = ErrorResult(throwable)

    fun <T> failure(throwable: Throwable): Result<T> = ErrorResult(throwable)

    /**
     * Each step returns null to fall back to a plain ErrorResult: a code outside 400 to 499, no
     * error body, a body Gson cannot parse, an unknown level, or a level that is not an error. A
     * 500, or a 404 with a non-JSON body, both end as ErrorResult.
     */
    private fun <T> apiError(e: HttpException): Result<T>? {
        if (e.code() !in 400..499) return null
        val body = e.response()?.errorBody()?.string() ?: return null
        val response = runCatching { gson.fromJson(body, GenericErrorResponse::class.java) }.getOrNull()
            ?: return null
        return ErrorLevel.parse(response.errorLevel)?.takeIf { it.isError }
            ?.let { NorvatorErrorResult(ErrorMapper.map(response)) }
    }
}
