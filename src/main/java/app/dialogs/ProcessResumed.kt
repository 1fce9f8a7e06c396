package app.dialogs

/**
 * Handed to the player view model by its factory.
 */
class ProcessResumed
