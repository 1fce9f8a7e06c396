package app.norvator.tv.norvator.ds.models.favourite

import com.google.gson.annotations.SerializedName

/**
 * Asset ids to add to and remove from the favourites.
 */
data class FavouriteUpdate(
    @SerializedName("add") val add: List<String>?,
    @SerializedName("remove") val remove: List<String>?
)
