package fingerprint

/**
 * Handed to the player view model by its factory.
 */
class FingerprintController
