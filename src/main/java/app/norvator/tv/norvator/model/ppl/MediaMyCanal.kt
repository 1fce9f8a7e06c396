/*
 * Gson-mapped, Serializable record of content, EPG and broadcast identifiers plus a ppl URL and
 * content type; every field is nullable, so a missing JSON key yields null instead of a parse
 * failure.
 */
package app.norvator.tv.norvator.model.ppl

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MediaMyCanal(
    @SerializedName("contentId") val contentId: String?,
    @SerializedName("epgId") val epgId: String?,
    @SerializedName("pplUrl") val pplUrl: String?,
    @SerializedName("pplContentType") val pplContentType: String?,
    @SerializedName("broadcastId") val broadcastId: String?,
) : Serializable
