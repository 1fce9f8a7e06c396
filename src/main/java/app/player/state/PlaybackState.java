/*
 * Four playback states, whose ordinals follow declaration order: LOADING is 0 and STARTED is 3.
 */
package app.player.state;

public enum PlaybackState {
    LOADING,
    ENDED,
    IDLE,
    STARTED
}
