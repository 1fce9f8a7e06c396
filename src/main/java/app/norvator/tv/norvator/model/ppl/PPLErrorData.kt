package app.norvator.tv.norvator.model.ppl

import com.google.gson.annotations.SerializedName

/**
 * With Gson's default settings, null fields are left out of the serialized JSON.
 */
data class PPLErrorData(
    @SerializedName("ErrorType") val errorType: String?,
    @SerializedName("ErrorHour") val errorHour: String?,
    @SerializedName("Value") val value: String?,
)
