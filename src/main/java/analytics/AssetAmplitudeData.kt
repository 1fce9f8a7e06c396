package analytics

import amplitude.AmplitudeParams

/**
 * Where an opened asset was shown: the screen's analytics parameters and the row and position.
 */
data class AssetAmplitudeData(
    val amplitudeParams: AmplitudeParams?,
    val rowTitle: String? = null,
    val position: Int? = null
)
