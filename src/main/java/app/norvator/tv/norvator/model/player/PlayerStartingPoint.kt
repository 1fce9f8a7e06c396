/*
 * Four triggers; AssetMediaUrl stores one, and it is null when unset.
 */
package app.norvator.tv.norvator.model.player

/**
 * What started playback; reported with the play analytics.
 */
enum class PlayerStartingPoint {
    AUTOSTART,
    USER,
    SUGGESTION_PROGRAM_END,
    DEEPLINK
}
