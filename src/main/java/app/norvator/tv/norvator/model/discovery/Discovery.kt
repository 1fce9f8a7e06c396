package app.norvator.tv.norvator.model.discovery

import app.norvator.tv.norvator.model.tvapi.DiscoveryRow

/**
 * A discovery page: its optional title row and its rows.
 */
data class DiscoveryPageData(
    val titleRow: DiscoveryTitleRow?,
    val rows: List<DiscoveryRow>
)

/**
 * The page title shown together with the first row.
 */
data class DiscoveryTitleRow(
    val title: String?,
    val firstRow: DiscoveryRow
)

/**
 * Without a title there is nothing to show above the first row, so it stays a plain row.
 */
fun DiscoveryTitleRow?.isInvalidForExtendedRow(): Boolean = this == null || title.isNullOrBlank()
