/*
 * Small models the app reads with Gson or keeps on the device: credits lengths per asset type, a
 * picked device, an unsent stop marker and the upsell option. getCuePoint looks up by
 * asset.type.type, so the map keys must be those type strings; a type missing from the map gives
 * 0.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

/**
 * Length of the credits per asset type in seconds, counted back from the end; the player
 * offers the next asset from there.
 */
data class AssetCuePoints(
    @SerializedName("cuePoints") val cuePoints: Map<String, Long> = emptyMap()
) {
    /**
     * The credits length for the asset's type, or 0 when there is none.
     */
    fun getCuePoint(asset: ShortAsset): Long = cuePoints[asset.type.type] ?: 0L
}

/**
 * A set-top box the user picked to play on.
 */
data class DeviceEntry(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String?,
    @SerializedName("type") val type: String?
)

/**
 * Where the user stopped watching an asset, kept on the device until it is sent, in
 * milliseconds.
 */
data class TvApiStopMarker(
    @SerializedName("assetId") val assetId: String,
    @SerializedName("position") val position: Long,
    @SerializedName("duration") val duration: Long?,
    @SerializedName("timestamp") val timestamp: Long
)

/**
 * Holds only the UpsellOption enum.
 */
class UpsellParams {
    /**
     * How the app may offer an upgrade; anything unknown is UNSUPPORTED.
     */
    enum class UpsellOption(val value: String) {
        NONE("none"),
        SIGNUP("signup"),
        SUBSCRIBE("subscribe"),
        UNSUPPORTED("unsupported");

        companion object {
            /**
             * Compares case-insensitively: "Signup" gives SIGNUP, while an unknown value such as
             * "trial" gives UNSUPPORTED.
             */
            fun parse(value: String): UpsellOption =
                values().firstOrNull { it.value.equals(value, ignoreCase = true) } ?: UNSUPPORTED
        }
    }
}
