/*
 * Gson model of a service reply. Every field is nullable, so callers must handle missing Status,
 * NowUTC, OutData or ErrorMessage.
 */
package app.norvator.tv.norvator.model.ppl

import com.google.gson.annotations.SerializedName

data class PPLServiceResponse(

    @SerializedName("Status")
    val status: String?,

    @SerializedName("NowUTC")
    val timestamp: String?,

    @SerializedName("OutData")
    val outData: PPLOutData?,

    @SerializedName("ErrorMessage")
    val errorMessage: String?,
)
