/*
 * Decides whether trailers and assets may be shown, combining the stored parental settings from
 * SettingsManager, the guard's own constructor flag, the PIN verification state and the activity
 * now in the foreground. Both public checks suspend while reading settings and then query the
 * foreground activity, treating the PIN screen as a special case.
 */
package app.vallenor

import android.app.Activity
import android.app.Application
import app.settings.SettingsManager
import app.core.ParentalControlDataAccess
import app.settings.store.AssetIdUtils
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.parentalcontrol.pin.ParentalPinActivity

class ParentalGuard(private val settingsManager: SettingsManager,
                    private val parentalControlEnabled: Boolean,
                    private val parentalControlDataAccess: ParentalControlDataAccess) {

    private fun isBelowGuidance(trailerAge: Int, valleNorAge: Int): Boolean {
        // As for assets, a trailer rated at the guidance age passes, and guidance age 0 sets no
        // limit.
        return valleNorAge == 0 || trailerAge <= valleNorAge
    }

    /**
     * A PIN-protected channel is always restricted; otherwise a channel is judged by the rating of
     * its current programme, and a missing one counts as 0. With limit 16, rating 16 passes and 18
     * is restricted.
     */
    private fun isAgeRestricted(asset: ShortAsset, valleNorAge: Int): Boolean {
        if (asset is ShortChannel) {
            if (asset.pinProtected == true) {
                return true
            }
            if (valleNorAge > 0 &&
                (asset.now?.let { AssetIdUtils.getAgeRating(it) } ?: 0) > valleNorAge) {
                return true
            }
            return false
        } else {
            if (valleNorAge == 0) return false
            return AssetIdUtils.getAgeRating(asset) > valleNorAge
        }
    }

    suspend fun isTrailerAllowed(trailerAge: Int): Boolean {
        // Missing settings refuse the trailer, whereas isAssetBlocked treats missing settings as
        // not blocked.
        val savedSettings = settingsManager.getSettings() ?: return false

        if (!savedSettings.parentalControlEnabled) return true

        val isBelowValleNor =
            isBelowGuidance(trailerAge, savedSettings.valleNorAge)

        // A trailer is refused while the PIN screen is in the foreground.
        return isBelowValleNor && getCurrentActivity() !is ParentalPinActivity
    }

    suspend fun isAssetBlocked(asset: ShortAsset): Boolean {
        val pgSettings = settingsManager.getSettings()

        // Every condition must hold, so a verified PIN or an open PIN screen unblocks any asset.
        return pgSettings != null &&
                pgSettings.parentalControlEnabled &&
                parentalControlEnabled &&
                isAgeRestricted(asset, pgSettings.valleNorAge) &&
                !parentalControlDataAccess.isPinVerified &&
                getCurrentActivity() !is ParentalPinActivity
    }

    fun getCurrentActivity(): Activity {
        val application: Application = ExApplication.getAppComponent().getApplication()
        // The cast throws ClassCastException if the application is not an ExApplication.
        return (application as ExApplication).getCurrentActivity()
    }
}
