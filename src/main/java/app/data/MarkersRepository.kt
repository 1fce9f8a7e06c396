package app.data

/**
 * The user's playback markers, announced through the markers event.
 */
interface MarkersRepository
