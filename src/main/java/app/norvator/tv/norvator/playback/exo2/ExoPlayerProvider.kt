package app.norvator.tv.norvator.playback.exo2

/**
 * Hands out the app's ExoPlayer; the app component injects it.
 */
class ExoPlayerProvider
