/*
 * Gson model of one playback statistic under one-letter JSON keys. Resolution and frame rate
 * default to null when built in Kotlin.
 */
package app.norvator.tv.norvator.model.ppl

import com.google.gson.annotations.SerializedName

data class PPLStat(

    @SerializedName("p")
    val bitrate: String,

    @SerializedName("d")
    val durationSeconds: String,

    @SerializedName("q")
    val videoResolution: String? = null,

    @SerializedName("f")
    val frameRate: String? = null,
)
