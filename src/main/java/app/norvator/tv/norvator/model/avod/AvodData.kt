/*
 * Gson models of the ad list. Each AvodAd has a required id, and its section, image and click
 * target are all optional.
 */
package app.norvator.tv.norvator.model.avod

import com.google.gson.annotations.SerializedName

/**
 * Ads shown between the rows of pages, per page section.
 */
data class AvodData(
    @SerializedName("ads") val ads: List<AvodAd>
)

data class AvodAd(
    @SerializedName("id") val id: String,
    @SerializedName("section") val section: String?,
    @SerializedName("imageUrl") val imageUrl: String?,
    @SerializedName("clickUrl") val clickUrl: String?
)
