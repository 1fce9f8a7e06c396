/*
 * Rewrites the label on each labelled asset from the current rules. mapAsset() reads the latest
 * rules from AssetLabelsProvider and sends the asset through the list path. mapAssets() walks a
 * list, mapLabel() decides whether to keep, drop or restyle a label, and withLabel() copies the
 * asset with the result.
 */
package app.mapping

import app.norvator.tv.norvator.model.asset.AssetLabel
import app.norvator.tv.norvator.model.asset.AssetLabelsRules
import app.norvator.tv.norvator.model.tvapi.LabeledAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortSeriesEpg
import app.norvator.tv.norvator.model.tvapi.ShortSeriesVod
import app.norvator.tv.norvator.model.tvapi.ShortVod
import extensions.awaitFirst

/**
 * Prepares assets from the API for display: an asset's label stays only when the label rules allow
 * it, with the server's text and colours for it.
 */
class DiscoveryDataMapper(private val assetLabelsProvider: AssetLabelsProvider) {

    /**
     * Wraps the asset in a one-element list with labels on, so a single asset and a list go
     * through the same rules.
     */
    suspend fun mapAsset(asset: ShortAsset): ShortAsset = mapAssets(listOf(asset), assetLabelsProvider.labels.awaitFirst(), true).first()

    /** With [applyLabels] false the assets keep their labels as received. */
    fun mapAssets(assets: List<ShortAsset>, rules: AssetLabelsRules, applyLabels: Boolean): List<ShortAsset> =
        if (!applyLabels) assets else assets.map { asset ->
            val label = (asset as? LabeledAsset)?.assetLabel ?: return@map asset
            withLabel(asset, mapLabel(label, rules))
        }

    /**
     * A label the user switched off, or one the server's rules do not define, is dropped. A defined
     * label takes the server's text and colours where it has them.
     */
    fun mapLabel(label: AssetLabel, rules: AssetLabelsRules): AssetLabel? {
        // A user switch-off wins over everything, even when the server defines no labels.
        if (rules.userLabels.any { it.id == label.id && !it.enabled }) return null
        // Example: with no server definitions, a label that is not switched off keeps its own text
        // and colours.
        if (rules.labels.isEmpty()) return label
        // Once definitions exist, a label whose id is not among them is dropped; if ids repeat,
        // the first matching definition is used.
        val definition = rules.labels.firstOrNull { it.id == label.id } ?: return null
        return label.copy(
            label = definition.label ?: label.label,
            textColor = definition.textColor ?: label.textColor,
            backgroundColor = definition.backgroundColor ?: label.backgroundColor
        )
    }

    private fun withLabel(asset: ShortAsset, label: AssetLabel?): ShortAsset = when (asset) {
        is ShortChannel -> asset.copy(assetLabel = label)
        is ShortEpg -> asset.copy(assetLabel = label)
        is ShortVod -> asset.copy(assetLabel = label)
        is ShortSeriesVod -> asset.copy(assetLabel = label)
        is ShortSeriesEpg -> asset.copy(assetLabel = label)
        else -> asset
    }
}
