/*
 * Posts a purchase receipt to the verification endpoint named in the provision data and turns the
 * reply into a Result. The endpoint is found among the provision's auth functions, and the receipt
 * is serialized to JSON and enqueued with OkHttp. The callback's outcome passes back through a
 * CompletableDeferred awaited on the IO dispatcher. If the provision, its function table or the
 * Receipt endpoint is missing, an ErrorResult is returned and no request is sent.
 */
package app.dialogs

import android.net.Uri
import app.di.members.ResultFactory
import app.norvator.tv.norvator.model.payment.PaymentData
import app.norvator.tv.norvator.model.payment.PurchaseResponse
import app.norvator.tv.norvator.model.payment.ReceiptData
import app.norvator.tv.norvator.model.payment.ReceiptRequest
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.mapper.ErrorMapper
import app.norvator.tv.norvator.model.tvapi.player_stats.ErrorLevel
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi.provision.auth.XmlAuthResponse
import app.norvator.tv.norvator.model.tvapi.response.GenericErrorResponse
import com.google.gson.Gson
import util.JsonMediaTypes
import extensions.XmlAuthParser
import extensions.toAuthFunctions
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import app.provision.ProvisionRepository
import java.io.IOException

class ReceiptVerifier(private val okHttpClient: OkHttpClient,
        private val gson: Gson,
        private val provisionRepository: ProvisionRepository
)
{


    /**
     * Copies the three purchase fields unchanged into the request's payment data.
     */
    private fun toReceiptRequest(receiptData: ReceiptData): ReceiptRequest
    {
        return ReceiptRequest(PaymentData(
                receiptData.orderId,
                receiptData.purchase,
                receiptData.purchaseToken
        ))
    }

    suspend fun verifyReceipt(receiptData: ReceiptData): Result<PurchaseResponse>
    {
        // A null anywhere in this chain (no provision, no auth functions, no Receipt entry or
        // endpoint) falls through to the error at the end.
        provisionRepository.getProvision()?.let { it ->
            it.toAuthFunctions()?.let {
                val endpoint = it[AuthenticationFunction.Receipt]?.endpoint
                if (endpoint != null)
                {
                    val body = toReceiptRequest(receiptData)
                    val request = Request.Builder().url(endpoint)
                            .post(
                                    RequestBody.create(JsonMediaTypes.json(), gson.toJson(body))
                            ).build()
                    val newCall = okHttpClient.newCall(request)
                    // enqueue runs the call on OkHttp's own threads. The deferred bridges its
                    // callback, so the coroutine suspends until onFailure or onResponse completes
                    // it.
                    return withContext(Dispatchers.IO) {
                        val deferred = CompletableDeferred<Result<PurchaseResponse>>()
                        newCall.enqueue(object : Callback
                        {
                            override fun onFailure(call: Call, e: IOException)
                            {
                                // Transport failures such as a refused connection are returned as
                                // an error Result instead of being thrown.
                                deferred.complete(ResultFactory.error(e))
                            }

                            override fun onResponse(call: Call, response: Response)
                            {
                                // peekBody copies the whole body without consuming the response
                                // stream. Every {} is then rewritten to [], so {"items":{}} is
                                // parsed as {"items":[]}.
                                deferred.complete(
                                        response.peekBody(Long.MAX_VALUE).string()?.let { jsonStr ->
                                            jsonStr.replace("{}", "[]").let { normalizedJson ->
                                                try
                                                {
                                                    // The branch is chosen by exact class equality on
                                                    // PurchaseResponse, not by looking at the body. Any
                                                    // type not listed here is parsed by the else branch
                                                    // with Gson.
                                                    val data = when (PurchaseResponse::class)
                                                    {
                                                        Int::class -> normalizedJson.toInt()
                                                        Long::class -> normalizedJson.toLong()
                                                        Boolean::class -> normalizedJson.toBoolean()
                                                        String::class -> normalizedJson
                                                        JSONObject::class -> JSONObject(normalizedJson)
                                                        XmlAuthResponse::class -> XmlAuthParser.parse(normalizedJson)
                                                        Uri::class -> Uri.parse(normalizedJson)
                                                        else ->
                                                        {
                                                            // Only a 4xx status is read as a
                                                            // GenericErrorResponse. Other statuses, including
                                                            // 5xx, go straight to PurchaseResponse parsing.
                                                            val error = response.takeIf { it.code in 400..499 }?.let {
                                                                gson.fromJson<GenericErrorResponse>(normalizedJson, GenericErrorResponse::class.java)
                                                            }
                                                            // A 4xx body becomes a NorvatorErrorResult only when
                                                            // its errorLevel parses to a level marked as an
                                                            // error. Otherwise, for example a 404 whose level is
                                                            // not an error, the body is parsed as a
                                                            // PurchaseResponse.
                                                            error?.let { errorResponse ->
                                                                ErrorLevel.parse(errorResponse.errorLevel)?.takeIf { it.isError }?.let {
                                                                    NorvatorErrorResult<PurchaseResponse>(ErrorMapper.map(errorResponse))
                                                                }
                                                            }
                                                                    ?: gson.fromJson<PurchaseResponse>(normalizedJson, PurchaseResponse::class.java)
                                                        }
                                                    }

                                                    // A parsed value that is already a Result is
                                                    // returned as it is. Any other value is wrapped as a
                                                    // success.
                                                    @Suppress("UNCHECKED_CAST")
                                                    (data as? Result<*>)?.let {
                                                        it as Result<PurchaseResponse>
                                                    } ?: ResultFactory.success(data) as Result<PurchaseResponse>
                                                } catch (e: Exception)
                                                {
                                                    e.printStackTrace()
                                                    // Parse exceptions are logged and returned as an
                                                    // error Result instead of escaping the callback.
                                                    ResultFactory.error(e)
                                                }
                                            }
                                        }
                                                ?: ResultFactory.error(IllegalStateException("Null response from ${call.request().url}"))
                                )
                            }
                        })
                        // Suspends until one of the two callbacks completes the deferred.
                        deferred.await()
                    }
                }
            }
        }
        // Reached only when no endpoint could be resolved, because every request path returns from
        // withContext above.
        return ErrorResult(IllegalStateException("Receipt endpoint is unavailable."))
    }


}
