package logout

/**
 * Handed to the player view model by its factory.
 */
class LogOutUseCase
