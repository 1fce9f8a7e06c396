/*
 * Runs the clear actions registered for a cache type, in registration order; a type with none
 * registered is ignored.
 */
package app.cache

import app.norvator.tv.norvator.model.cache.CacheType
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Clears the app's caches: each cache registers how it is cleared under its type.
 */
class CacheCleaner {

    private val cleaners = ConcurrentHashMap<CacheType, MutableList<() -> Unit>>()

    fun register(type: CacheType, clear: () -> Unit) {
        // One list is kept per type, and copy-on-write lets registration go on while a clear
        // iterates; a lambda registered twice runs twice.
        cleaners.getOrPut(type) { CopyOnWriteArrayList() }.add(clear)
    }

    fun clear(type: CacheType) {
        cleaners[type]?.forEach { it() }
    }

    fun clearAll() {
        cleaners.keys.forEach(::clear)
    }
}
