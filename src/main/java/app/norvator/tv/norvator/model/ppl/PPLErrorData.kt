/*
 * Gson-mapped error record whose Kotlin names differ from its JSON keys, so errorCode travels as
 * ErrorType and errorId as Value.
 */
package app.norvator.tv.norvator.model.ppl

import com.google.gson.annotations.SerializedName

data class PPLErrorData(
    @SerializedName("ErrorType") val errorCode: String?,
    @SerializedName("ErrorHour") val errorTime: String?,
    @SerializedName("Value") val errorId: String?,
)
