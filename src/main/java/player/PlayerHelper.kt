package player

/**
 * Exposed by the app component for the player screens.
 */
class PlayerHelper
