/*
 * Provides the JSON POST helper that the auth classes use to call the TV API. It runs the blocking
 * OkHttp call on the IO dispatcher, serializes the body with Gson and turns the response into a
 * Result.
 */
package auth

import api.jsonMediaType
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.mapper.ErrorMapper
import app.norvator.tv.norvator.model.tvapi.player_stats.ErrorLevel
import app.norvator.tv.norvator.model.tvapi.response.GenericErrorResponse
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Posts [body] as JSON to [endpoint] and reads the answer as [T]. A 4xx answer whose error level
 * is an error becomes a [NorvatorErrorResult]; a failed call, an [ErrorResult].
 */
internal suspend fun <T> OkHttpClient.postForResult(gson: Gson, endpoint: String, body: Any, type: Class<T>): Result<T> =
    withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url(endpoint)
                .post(gson.toJson(body).toRequestBody(jsonMediaType()))
                .build()
            // use closes the response and frees the connection, even when parsing throws.
            newCall(request).execute().use { response ->
                val json = response.body?.string().orEmpty()
                // Only 4xx bodies are parsed as error responses. For a 503, error stays null and
                // the next branch gives an ErrorResult that names the code.
                val error = if (response.code in 400..499) gson.fromJson(json, GenericErrorResponse::class.java) else null
                // A 4xx whose level does not parse, or is not an error, falls through to the
                // isSuccessful check and still becomes an ErrorResult.
                if (error != null && ErrorLevel.parse(error.errorLevel)?.isError == true) {
                    NorvatorErrorResult(ErrorMapper.map(error))
                } else if (!response.isSuccessful) {
                    ErrorResult(IllegalStateException("HTTP ${response.code} from $endpoint"))
                } else {
                    SuccessResult(gson.fromJson(json, type))
                }
            }
        } catch (exception: Exception) {
            // Network failures and JSON parse errors end up here, including a 4xx body that is not
            // valid JSON.
            ErrorResult(exception)
        }
    }
