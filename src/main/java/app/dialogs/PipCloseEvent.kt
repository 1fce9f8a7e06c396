package app.dialogs

/**
 * The event that closes picture-in-picture playback (a session reset broadcasts "pip_close").
 */
class PipCloseEvent
