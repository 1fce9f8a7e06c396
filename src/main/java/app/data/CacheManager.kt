package app.data

/**
 * The device-list cache that the player is handed.
 */
interface CacheManager
