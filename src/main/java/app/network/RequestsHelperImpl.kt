/*
 * Picks the device type sent to backend services from the platform's features and the stored
 * tablet flag.
 */
package app.network

import android.app.Application
import android.content.pm.PackageManager
import app.config.ConfigSource
import app.settings.store.UserPreferences

class RequestsHelperImpl(
    private val sharedPrefs: UserPreferences,
    private val flavorConstants: ConfigSource,
    private val application: Application,
    private val prefix: String,
    private val platformCode: String
) : RequestsHelper {

    /**
     * Leanback support is checked first, so a TV counts as AndroidTV even when the tablet flag is
     * set.
     */
    override fun getDeviceType(): String = when {
        application.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) -> "AndroidTV"
        sharedPrefs.isTablet() -> "AndroidTablet"
        else -> "AndroidPhone"
    }
}
