/*
 * Gson-mapped response holding a license URL and an integer refreshAfter value, both read from
 * JSON keys of the same names.
 */
package app.norvator.tv.norvator.model.player.response

import com.google.gson.annotations.SerializedName

data class RefreshDRMResponse(
    @SerializedName("licenseUrl")
    val licenseUrl: String,
    @SerializedName("refreshAfter")
    val refreshAfter: Int
)
