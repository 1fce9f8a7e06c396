/*
 * Turns an event timeline into cues for the player, each marked as taking its duration from the
 * stream. A null events list gives no cues.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.common.SourceOfDuration
import app.norvator.tv.norvator.model.player.EventTimeline
import app.norvator.tv.norvator.model.player.EventTimelineCue
import app.norvator.tv.norvator.model.player.TimelineCueType
import java.util.concurrent.TimeUnit

object EventTimelineCueMapper {

    /**
     * Places the timeline's events on the player's time line. Event times are seconds from the
     * stream start; toPosition turns such a time in milliseconds into a player position. An event
     * without an end lasts no time.
     */
    fun map(timeline: EventTimeline, toPosition: (Long) -> Long): List<EventTimelineCue> =
        timeline.events.orEmpty().map { event ->
            val start = toPosition(TimeUnit.SECONDS.toMillis(event.start))
            // Seconds become milliseconds before toPosition is applied. With an identity mapping,
            // events at 10 and 25 s give 10000 and 25000, with a length of 15000.
            val end = event.end?.let { toPosition(TimeUnit.SECONDS.toMillis(it)) } ?: start
            // The start, end and length are converted to Int here.
            EventTimelineCue(
                event.id,
                start.toInt(),
                end.toInt(),
                (end - start).toInt(),
                TimelineCueType.parse(event.type),
                event.title,
                SourceOfDuration.STREAM
            )
        }
}
