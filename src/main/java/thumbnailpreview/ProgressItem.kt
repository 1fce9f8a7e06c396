/*
 * A typed time span whose start and end can be moved in place.
 */
package thumbnailpreview

data class ProgressItem(
    val streamType: IntervalType,
    var startTime: Long,
    var endTime: Long,
    val isSmartlibAd: Boolean?,
)
