package blackout

/**
 * Set on the player screen by its injector.
 */
class BlackoutsManager
