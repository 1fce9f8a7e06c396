/*
 * Groups the mobile-data tiers, their bitrate caps and the rating-overlay setting.
 * RestrictionType's declaration order is also its ranking from lowest to highest.
 */
package app.norvator.tv.norvator.model.settings

/**
 * Streaming quality tiers a user can pick for mobile data, lowest first.
 */
enum class RestrictionType {
    LOW,
    AVERAGE,
    BETTER,
    BEST
}

/**
 * A tier with its bitrate cap in bits per second; 0 means no cap.
 */
data class MobileDataUsageTypes(
    val type: RestrictionType,
    val value: Int
)

/**
 * When the player shows the parental-guidance rating overlay.
 */
enum class PGRRatingOverlayType {
    STARTUP,
    NONE
}
