package app.player.state

/**
 * Set on the player screen by its injector; the screen keeps it for channels whose programme
 * changes while they play.
 */
class ChangeEpgForChannelWatcher
