package app.cast

/**
 * A cast session on a receiver.
 */
interface CastSession
