/*
 * Picks portrait or landscape presentation for a paged asset list from the images of its first
 * real asset.
 */
package pagedlist

import androidx.paging.PagedList
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.PlaceholderAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset

/**
 * The image type a paged asset list is best shown in: portrait when its first loaded asset has a
 * portrait image, landscape otherwise.
 */
fun adapterImageTypeOf(list: PagedList<ShortAsset>): AdapterImageType {
    // Skips unloaded null slots and placeholders, so a list with nothing loaded yet yields
    // landscape.
    val first = list.firstOrNull { it != null && it !is PlaceholderAsset }
    // For example, a first asset with both a landscape and a portrait image gives portrait.
    return if (first?.images?.any { it.type == AssetImageType.PORTRAIT } == true) AdapterImageType.PORTRAIT
    else AdapterImageType.LANDSCAPE
}

fun PagedList<ShortAsset>.getAdapterImageType(): AdapterImageType = adapterImageTypeOf(this)
