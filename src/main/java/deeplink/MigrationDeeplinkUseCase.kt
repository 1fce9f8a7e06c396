package deeplink

/**
 * Opens the other app of the platform through a deep link when the user is moved over to it.
 */
class MigrationDeeplinkUseCase
