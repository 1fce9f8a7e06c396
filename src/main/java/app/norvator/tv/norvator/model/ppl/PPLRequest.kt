/*
 * Gson wrapper that nests one service request under ServiceRequest.
 */
package app.norvator.tv.norvator.model.ppl

import com.google.gson.annotations.SerializedName

data class PPLRequest(

    @SerializedName("ServiceRequest")
    val serviceRequest: PPLServiceRequest,
)
