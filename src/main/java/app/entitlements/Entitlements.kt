/*
 * Holds entitlement data that Gson parses from the API, along with the rule that decides whether
 * an asset may play.
 */
package app.entitlements

import app.norvator.tv.norvator.model.tvapi.ShortAsset
import com.google.gson.annotations.SerializedName

/**
 * The products and offers the user holds.
 */
data class Entitlements(
    @SerializedName("products") val products: List<Product>?,
    @SerializedName("offers") val offers: List<Offer>?
) {
    /**
     * An asset sold through no deal is free to play; otherwise one of its deals must be an offer
     * the user holds.
     */
    fun isEntitledToPlay(asset: ShortAsset): Boolean {
        // Deals without an id are dropped, so an asset whose deals all lack ids counts as free.
        val deals = asset.deals.orEmpty().mapNotNull { it.id }
        if (deals.isEmpty()) return true
        val offerIds = offers.orEmpty().map { it.id }
        // Products play no part in this check. Deals d1 and d2 with offers [d2] give true, and
        // null offers give false.
        return deals.any { it in offerIds }
    }
}

data class Product(@SerializedName("id") val id: String)

data class Offer(@SerializedName("id") val id: String)
