package heartbeat

/**
 * Handed to the player view model by its factory.
 */
class HeartbeatTokenUseCase
