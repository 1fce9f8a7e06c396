package app.player.state

/**
 * Set on the player screen by its injector; the screen keeps it for restarted programmes.
 */
class RestartEpgUpdater
