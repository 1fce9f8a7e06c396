/*
 * Keeps the current rules in a state flow; update() replaces them and collectors see the newest
 * value.
 */
package app.mapping

import app.norvator.tv.norvator.model.asset.AssetLabelsRules
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The asset label rules in force: which labels the server defines and which the user switched
 * off. Starts with no rules, under which every label shows.
 */
class AssetLabelsProvider {

    private val rules = MutableStateFlow(AssetLabelsRules())

    val labels: Flow<AssetLabelsRules> = rules

    fun getAssetLabelsRules(): Flow<AssetLabelsRules> = labels

    fun update(newRules: AssetLabelsRules) {
        // StateFlow skips a value equal to the current one, so repeated identical rules reach no
        // collector.
        rules.value = newRules
    }
}
