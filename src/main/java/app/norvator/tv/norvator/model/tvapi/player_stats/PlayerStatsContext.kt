/*
 * Names the two sources of an error report, each with its lowercase wire text.
 */
package app.norvator.tv.norvator.model.tvapi.player_stats

/**
 * Part of the app an error report comes from.
 */
enum class PlayerStatsContext(val context: String) {
    API("api"),
    PLAYER("player")
}
