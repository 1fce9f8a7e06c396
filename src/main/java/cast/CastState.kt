package cast

/**
 * Whether a cast receiver can be reached from this device, as the cast button shows it.
 */
data class CastState(val isCastingAvailable: Boolean)
