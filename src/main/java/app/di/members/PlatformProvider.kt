/*
 * Picks the platform name: the value stored in preferences when non-null, else the one passed in,
 * so the result is never null.
 */
package app.di.members

import app.settings.store.UserPreferences

/**
 * The platform name sent to TVAPI: the one chosen in the developer settings, else the build's.
 */
class PlatformProvider(
    private val platform: String,
    private val sharedPrefs: UserPreferences
) {
    fun getPlatformName(): String? = sharedPrefs.platform ?: platform
}
