/*
 * Two sources; each EventTimelineCue records which one gave its duration.
 */
package app.norvator.tv.norvator.model.common

/**
 * Where a cue's duration came from: the TV API data or the stream's own timeline.
 */
enum class SourceOfDuration {
    TVAPI,
    STREAM
}
