package app.norvator.tv.norvator.model.ppl

import com.google.gson.annotations.SerializedName

/**
 * JSON keys are single letters; renaming a property is harmless, but changing an annotation value
 * is not.
 */
data class PPLStat(

    @SerializedName("p")
    val profileId: String,

    @SerializedName("d")
    val profileDuration: String,

    @SerializedName("q")
    val videoResolution: String?,

    @SerializedName("f")
    val frameRate: String?,
)
