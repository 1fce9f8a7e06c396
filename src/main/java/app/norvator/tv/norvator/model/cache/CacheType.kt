/*
 * Declares one member, so Favourites is the only cache named here.
 */
package app.norvator.tv.norvator.model.cache

/**
 * Cached data sets that can be cleared on their own.
 */
enum class CacheType {
    Favourites
}
