/*
 * Gson wrapper whose response is null when ServiceResponse is absent.
 */
package app.norvator.tv.norvator.model.ppl

import com.google.gson.annotations.SerializedName

data class PPLResponse(

    @SerializedName("ServiceResponse")
    val response: PPLServiceResponse?,
)
