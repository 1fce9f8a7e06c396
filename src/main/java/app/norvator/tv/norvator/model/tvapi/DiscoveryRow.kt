/*
 * Describes one discovery row: the query that fills it, how it is rendered and which labels show.
 * Derived getters work out from these fields whether a "more" entry or a title section applies,
 * and two mutable fields track refresh and position.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.response.DiscoveryRowMore

data class DiscoveryRow(
        val title: String,
        val type: DiscoveryRowType,
        val imageType: AdapterImageType,
        val query: String,
        val clickAction: ClickAction,
        val showTitle: Boolean,
        val style: Style,
        val refresh: Long,
        val hideAssetTitle: Boolean,
        val hideAssetSubtitle: Boolean,
        val hideAssetLabels: Boolean,
        val titleInBrandFont: Boolean,
        val renderType: RenderType,
        val discoveryRowMore: DiscoveryRowMore?,
        val label: String?,
        val labelParams: List<String>?,
        val desc: String?,
        val preTitle: String?,
        val internalId: String,
        val showWhenEmpty: Boolean = false,
        val isCarousel: Boolean = false
) {
    /**
     * Declared in the body, so it is left out of equals, hashCode and copy; it stays 0 until
     * something sets it.
     */
    var lastRefreshTimestamp: Long = 0

    var tvApiPosition: String? = null

    val isMoreConfigured: Boolean
        get() = discoveryRowMore != null

    /**
     * True only for Text rows whose discoveryRowMore exists and has an asset id; a null
     * discoveryRowMore gives false.
     */
    val isTextTypeWithMore: Boolean
        get() = renderType == RenderType.Text && discoveryRowMore?.assetId != null

    /**
     * Function form of [isTextTypeWithMore].
     */
    @JvmName("isTextTypeWithMoreRow")
    fun isTextTypeWithMore(): Boolean = isTextTypeWithMore

    /**
     * Returns true if row's title section should be visible
     */
    val isTitleSectionVisible: Boolean
        get() = isMoreConfigured || showTitle || (desc?.isNotBlank() == true)
}
