/*
 * PlayerTimer calls onCreditsReached; PlayerTimerEvents implements both methods as flow events.
 */
package app.player.state

/**
 * Told by the player timer when the credits of the playing asset are reached, and told by the
 * player when the user seeks.
 */
interface PlayerTimerListener {
    fun onSeek()
    fun onCreditsReached()
}
