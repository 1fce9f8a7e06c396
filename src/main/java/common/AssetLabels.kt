/*
 * Only assets that implement LabeledAsset yield a label, their assetLabel; every other asset gives
 * null.
 */
package common

import app.norvator.tv.norvator.model.asset.AssetLabel
import app.norvator.tv.norvator.model.tvapi.LabeledAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset

/**
 * The label shown on an asset's tile: the server's label for assets that carry one.
 */
object AssetLabels {
    fun getLabel(asset: ShortAsset): AssetLabel? = (asset as? LabeledAsset)?.assetLabel
}
