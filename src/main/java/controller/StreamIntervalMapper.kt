/*
 * Maps each interval in order, keeping its start, end and ad flag. The type match ignores case, so
 * "Commercials" is an ad too, and every other type counts as stream.
 */
package controller

import app.norvator.tv.norvator.model.player.StreamInterval
import thumbnailpreview.ProgressItem
import thumbnailpreview.IntervalType

/**
 * The server's stream intervals as progress items: "commercials" intervals are ads, the rest is
 * stream.
 */
object StreamIntervalMapper {
    private const val COMMERCIALS = "commercials"

    fun map(intervals: List<StreamInterval>): List<ProgressItem> = intervals.map {
        ProgressItem(
            if (it.type.equals(COMMERCIALS, ignoreCase = true)) IntervalType.COMMERCIALS else IntervalType.STREAM,
            it.start,
            it.end,
            it.isSmartlibAd
        )
    }
}
