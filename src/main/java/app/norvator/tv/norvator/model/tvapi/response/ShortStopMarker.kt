package app.norvator.tv.norvator.model.tvapi.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Where the user stopped watching an asset, in milliseconds, as the server keeps it.
 */
data class ShortStopMarker(
    @SerializedName("id") val id: String?,
    @SerializedName("position") val position: Long,
    @SerializedName("duration") val duration: Long?,
    @SerializedName("finished") val finished: Boolean? = null
) : Serializable {
    /**
     * The duration, unless it is missing or 0.
     */
    val nonZeroDuration: Long?
        get() = duration?.takeIf { it > 0 }

    /**
     * Where playback resumes: the marker position, or null to start from the beginning when the
     * asset was watched to the end or not at all.
     */
    fun currentPlayablePosition(): Long? = position.takeIf { it > 0 && finished != true }
}
