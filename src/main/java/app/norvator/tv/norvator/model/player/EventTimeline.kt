/*
 * TimelineEvent keeps server times in seconds. EventTimelineCue keeps positions in Int
 * milliseconds for the player, tagged with a parsed cue type and the source of its duration. An
 * Int in milliseconds can hold at most about 24.8 days.
 */
package app.norvator.tv.norvator.model.player

import app.norvator.tv.norvator.model.common.SourceOfDuration
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Marked moments of a stream, such as where the credits start.
 */
data class EventTimeline(
    @SerializedName("events") val events: List<TimelineEvent>?
) : Serializable

/**
 * One moment as the server sends it, in seconds from the stream start.
 */
data class TimelineEvent(
    @SerializedName("id") val id: String?,
    @SerializedName("type") val type: String?,
    @SerializedName("start") val start: Long,
    @SerializedName("end") val end: Long?,
    @SerializedName("title") val title: String?
) : Serializable

enum class TimelineCueType(val type: String) {
    CREDITS("credits"),
    INTRO("intro"),
    RECAP("recap"),
    UNKNOWN("unknown");

    companion object {
        /**
         * Matches the wire name exactly and case-sensitively: "credits" gives CREDITS, while
         * "Credits" or null gives UNKNOWN.
         */
        fun parse(type: String?): TimelineCueType = values().firstOrNull { it.type == type } ?: UNKNOWN
    }
}

/**
 * A moment placed on the player's time line, in milliseconds: where it starts, ends and how long
 * it lasts.
 */
data class EventTimelineCue(
    val id: String?,
    val position: Int,
    val end: Int,
    val duration: Int,
    val type: TimelineCueType,
    val title: String?,
    val sourceOfDuration: SourceOfDuration
)
