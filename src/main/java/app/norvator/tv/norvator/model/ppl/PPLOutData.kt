/*
 * Gson-mapped response with Count, Limit, Rule and Message, all kept as nullable strings with no
 * numeric parsing.
 */
package app.norvator.tv.norvator.model.ppl

import com.google.gson.annotations.SerializedName

data class PPLOutData(
    @SerializedName("Count") val count: String?,
    @SerializedName("Limit") val limit: String?,
    @SerializedName("Rule") val rule: String?,
    @SerializedName("Message") val message: String?,
)
