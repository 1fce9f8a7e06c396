/*
 * Maps assets to tile layouts and back. viewTypeOf picks a layout resource id for an asset,
 * imageTypeOf recovers an image type from such an id, and create builds the holder class that id
 * needs. The three must agree: a navigation layout that is missing from navLayouts would be built
 * as a plain AssetViewHolder.
 */
package adapters

import android.view.ViewGroup
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.RenderType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.tvapi.library.collection.NavAssetViewHolder

/**
 * The tile layouts of asset lists. A tile's view type is its layout: navigation tiles use the
 * navigation layouts, other assets the plain tile of their image type.
 */
object AssetHolders {

    /**
     * Layouts that need a NavAssetViewHolder. viewType_4_3 is listed although viewTypeOf never
     * returns it, so create and imageTypeOf still accept that layout.
     */
    private val navLayouts = setOf(
        NavAssetViewHolder.viewType_16_9,
        NavAssetViewHolder.viewType_4_3,
        NavAssetViewHolder.viewType_27_40,
        NavAssetViewHolder.viewType_3_4
    )

    /**
     * The inner when is an expression over an enum, so Kotlin requires it to be exhaustive, and a
     * new AdapterImageType value will not compile until it is mapped here.
     */
    fun viewTypeOf(asset: ShortAsset, imageType: AdapterImageType): Int = when {
        asset is ShortNav -> when (imageType) {
            AdapterImageType.LANDSCAPE -> NavAssetViewHolder.viewType_16_9
            AdapterImageType.PORTRAIT -> NavAssetViewHolder.viewType_27_40
            AdapterImageType.PORTRAIT_TITLE -> NavAssetViewHolder.viewType_3_4
        }
        // Non-navigation assets use the landscape layout for LANDSCAPE and the portrait layout for
        // both portrait kinds.
        imageType == AdapterImageType.LANDSCAPE -> R.layout.item_asset_landscape
        else -> R.layout.item_asset_portrait
    }

    /** The image type a tile layout is drawn for. */
    fun imageTypeOf(viewType: Int): AdapterImageType = when (viewType) {
        // Any id not listed, such as viewType_27_40 or item_asset_portrait, falls to PORTRAIT.
        R.layout.item_asset_landscape, NavAssetViewHolder.viewType_16_9, NavAssetViewHolder.viewType_4_3 -> AdapterImageType.LANDSCAPE
        NavAssetViewHolder.viewType_3_4 -> AdapterImageType.PORTRAIT_TITLE
        else -> AdapterImageType.PORTRAIT
    }

    /**
     * The holder class is chosen only by whether the layout is in navLayouts.
     */
    fun create(
        parent: ViewGroup,
        viewType: Int,
        adapterType: AdapterType,
        rowTitle: String?,
        renderType: RenderType?,
        internalId: String?
    ): AssetViewHolder =
        if (viewType in navLayouts) NavAssetViewHolder(parent, adapterType, viewType, rowTitle, renderType, internalId)
        else AssetViewHolder(parent, viewType, adapterType)
}
