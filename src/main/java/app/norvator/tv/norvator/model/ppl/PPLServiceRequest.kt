/*
 * Gson body of a service request: a technical string plus PPLInData.
 */
package app.norvator.tv.norvator.model.ppl

import com.google.gson.annotations.SerializedName

data class PPLServiceRequest(

    @SerializedName("TechnicalFieldString")
    val technicalFieldString: String,

    @SerializedName("InData")
    val inData: PPLInData,
)
