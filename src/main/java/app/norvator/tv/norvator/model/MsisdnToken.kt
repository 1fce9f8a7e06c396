/*
 * Gson-mapped token, which is also sent in MsisdnTokenLoginRequest; it is null when missing.
 */
package app.norvator.tv.norvator.model

import com.google.gson.annotations.SerializedName

data class MsisdnToken(
    @SerializedName("msisdnToken") val msisdnToken: String?
)
