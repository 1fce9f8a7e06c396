/*
 * Holds the web request, permission manager, preferences and cache cleaner it is built with as
 * private constructor properties.
 */
package app.data

import app.cache.CacheCleaner
import app.core.PermissionManager
import app.network.WebRequest
import app.settings.store.UserPreferences

class CacheManagerImpl(
    private val webRequest: WebRequest,
    private val permissionManager: PermissionManager,
    private val sharedPrefs: UserPreferences,
    private val cacheCleaner: CacheCleaner
) : CacheManager
