package playback

/**
 * A stored playback state, kept as a list in the user preferences.
 */
class PlaybackState
