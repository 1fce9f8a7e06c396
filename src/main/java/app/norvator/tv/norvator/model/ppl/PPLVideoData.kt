/*
 * Gson model of one video's playback data under short JSON keys. Encryption type and security
 * level stay raw strings. Stats is required, while errors may be null.
 */
package app.norvator.tv.norvator.model.ppl

import com.google.gson.annotations.SerializedName

/**
 * The streamroot default for p2p applies when the class is built from Kotlin code.
 */
data class PPLVideoData(

    @SerializedName("masterP")
    val masterPlaylist: String?,

    @SerializedName("coId")
    val coId: String,

    @SerializedName("epgId")
    val epgId: String,

    @SerializedName("enT")
    val encryptionType: String,

    @SerializedName("enL")
    val securityLevel: String?,

    @SerializedName("cdnId")
    val cdnId: String?,

    @SerializedName("Stats")
    val statsList: List<PPLStat>,

    @SerializedName("erL")
    val errorList: List<PPLErrorData>?,

    @SerializedName("P2P")
    val p2p: String = "streamroot",
)
