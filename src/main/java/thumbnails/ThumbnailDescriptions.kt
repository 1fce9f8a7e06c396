/*
 * Finds the thumbnail sprite for a playback position in a DASH manifest, and the time span its
 * tile grid covers. It first finds the period that contains the position. It then asks the index
 * of that period's image representation for the segment that covers the position.
 */
package thumbnails

import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.dash.manifest.DashManifest
import app.norvator.tv.norvator.model.thumbnails.ThumbnailDescription

/**
 * The thumbnail tile of the manifest's image adaptation set that covers the position (ms from
 * the start of the stream); null when the stream has no thumbnails there.
 */
@UnstableApi
fun DashManifest.getThumbnailDescription(position: Long): ThumbnailDescription? {
    for (periodIndex in 0 until periodCount) {
        val period = getPeriod(periodIndex)
        val periodDurationMs = getPeriodDurationMs(periodIndex)
        val periodStartMs = period.startMs
        // Skips periods that start after the position or end at or before it; a period whose
        // duration is unset has no known end, so it matches any later position.
        if (position < periodStartMs || (periodDurationMs != C.TIME_UNSET && position >= periodStartMs + periodDurationMs)) continue
        // Only the first image adaptation set and its first representation are used; a matching
        // period without them returns null at once, without trying later periods.
        val representation = period.adaptationSets.firstOrNull { it.type == C.TRACK_TYPE_IMAGE }
            ?.representations?.firstOrNull() ?: return null
        val index = representation.index ?: return null
        val periodDurationUs = Util.msToUs(periodDurationMs)
        // The index works in microseconds relative to the period start, so position 65000 ms in a
        // period starting at 60000 ms becomes 5000000 µs; msToUs keeps TIME_UNSET as is, so an
        // open-ended period passes an unknown duration on to the index.
        val positionUs = Util.msToUs(position - periodStartMs)
        val segmentNum = index.getSegmentNum(positionUs, periodDurationUs)
        val format = representation.format
        // The segment's start is made absolute again by adding the period start, and its URL is
        // resolved against the representation's first base URL.
        return ThumbnailDescription(
            index.getSegmentUrl(segmentNum).resolveUri(representation.baseUrls.first().url),
            periodStartMs + Util.usToMs(index.getTimeUs(segmentNum)),
            Util.usToMs(index.getDurationUs(segmentNum, periodDurationUs)),
            format.tileCountHorizontal,
            format.tileCountVertical,
            format.width,
            format.height
        )
    }
    // Reached when no period contains the position, for example a position before the first period
    // starts.
    return null
}
