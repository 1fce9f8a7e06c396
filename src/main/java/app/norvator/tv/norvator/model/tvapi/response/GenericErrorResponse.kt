package app.norvator.tv.norvator.model.tvapi.response

import app.norvator.tv.norvator.model.tvapi.ErrorSolution
import com.google.gson.annotations.SerializedName

/**
 * The body of an error answer of the TV API.
 */
data class GenericErrorResponse(
    @SerializedName("errorLevel") val errorLevel: String?,
    @SerializedName("label") val label: String?,
    @SerializedName("userCode") val userCode: String?,
    @SerializedName("message") val message: String?,
    @SerializedName("labelParams") val labelParams: List<String>?,
    @SerializedName("retry") val retry: Boolean?,
    @SerializedName("solution") val solution: ErrorSolution?
)
