/*
 * Decides whether a region's migration prompt should be shown and which kind, then publishes it.
 * startMigration picks a MigrationType from the device profile lists, checks the region flag and
 * the user's geo country, and, for INFORMATION prompts and INVITE prompts without the target app,
 * waits for a delay. That delay uses a timestamp kept in UserPreferences: isMigrationDelayPassed
 * reads it and startMigration rewrites it. Only when every check passes is a type emitted through
 * MigrationEvent.
 */
package app.norvator.tv.norvator.migration_process.migration

import app.settings.store.UserPreferences

import app.config.ConfigSource
import app.config.isAppProxy

import app.network.RequestsHelper

import android.app.Application
import android.os.Build

import app.norvator.tv.norvator.model.common.SpecificOwners
import app.norvator.tv.norvator.model.tvapi.getNow
import app.norvator.tv.norvator.model.tvapi.provision.RegionParameters

import app.norvator.tv.norvator.migration_process.rebranding.MigrationType

import app.provision.ProvisionProvider

import packages.PackageChecker

import java.util.concurrent.TimeUnit

class MigrationCoordinator(
    private val sharedPrefs: UserPreferences,
    private val migrationEvent: MigrationEvent,
    private val application: Application,
    private val requestsHelper: RequestsHelper,
    private val provisionProvider: ProvisionProvider,
    private val flavorConstantsKt: ConfigSource,
) {

    /**
     * Migration applies only when it is enabled for the region and the user's geo country
     * is one of the region's migration store countries.
     */
    private suspend fun isMigrationEnabledForCountry(regionParams: RegionParameters): Boolean {
        // Proxy builds always fail the geo check, so migration stays off whatever the region flags
        // say. Otherwise the Android country list is used when present, else the generic one; a
        // missing country or list gives false.
        val isEnabledThisGeoAccount =  if (flavorConstantsKt.isAppProxy()) {
            false
        } else {
            val userCountry: String? = provisionProvider.getProvision()?.session?.geoCountryCode
            userCountry?.let {
                (regionParams.migrationStoreCountryAndroid ?: regionParams.migrationStoreCountry)?.contains(it)
            } ?: false
        }

        return regionParams.isMigrationToOneAppEnabled && isEnabledThisGeoAccount
    }

    suspend fun startMigration(regionParams: RegionParameters): Boolean {
        val migrationType: MigrationType? = getMigrationType(regionParams)
        // The type is resolved first. A null type, or a region or country that is not enabled,
        // returns false and emits nothing.
        if (migrationType == null || !isMigrationEnabledForCountry(regionParams)) {
            return false
        }
        val isAppInstalled = PackageChecker.isAppInstalled(application.applicationContext, SpecificOwners.CANAL_PLUS_ONEAPP.packageName)
        // Non-mandatory prompts are shown again only after the migration delay has passed
        if (migrationType == MigrationType.INFORMATION || (migrationType == MigrationType.INVITE && !isAppInstalled)) {
            if (!isMigrationDelayPassed(regionParams)) {
                return false
            } else {
                // The timestamp is reset only when a throttled prompt is about to be emitted, so
                // the next one waits a full delay again.
                sharedPrefs.setMigrationTimestamp(getNow())
            }
        }
        // When the target app is already installed, ALREADY_INSTALLED replaces the resolved type
        // unless that type reports isUnsupportedDeviceOSVersion.
        val migrationTypeForNewlyInstalledApp =
            if (isAppInstalled && !migrationType.isUnsupportedDeviceOSVersion()) MigrationType.ALREADY_INSTALLED
            else migrationType

        migrationEvent.emit(migrationTypeForNewlyInstalledApp)
        return true
    }

    private fun isMigrationDelayPassed(regionParams: RegionParameters): Boolean {
        val migrationDelay = regionParams.migrationDelay ?: MIGRATION_EXPIRATION_TIMEOUT
        // Without a region delay, the fallback is 72,000,000 ms. A timestamp stored at 1,000,000
        // then passes once getNow() reaches 73,000,000.
        return getNow() >= sharedPrefs.getMigrationTimestamp() + migrationDelay
    }

    private fun getDeviceProfileName(): String? {
        // SDK 24 and 25 map to the 7 profiles, and 26 and 27 to the 8 profiles, split into tablet
        // or phone by device type. Any other SDK gives null, which makes getMigrationType fall
        // back to the generic device type.
        return when(Build.VERSION.SDK_INT) {
            26 -> if (requestsHelper.getDeviceType() == "AndroidTablet") "AndroidTablet8" else "AndroidPhone8"
            27 -> if (requestsHelper.getDeviceType() == "AndroidTablet") "AndroidTablet8" else "AndroidPhone8"
            24 -> if (requestsHelper.getDeviceType() == "AndroidTablet") "AndroidTablet7" else "AndroidPhone7"
            25 -> if (requestsHelper.getDeviceType() == "AndroidTablet") "AndroidTablet7" else "AndroidPhone7"
            else -> null
        }
    }

    /**
     * OS-specific device profiles take precedence; the generic device type is matched
     * only when the OS version has no specific profile.
     */
    private fun getMigrationType(regionParams: RegionParameters): MigrationType? {
        val deviceProfileName = getDeviceProfileName()

        // Branches are tried in order, so a profile listed as both forced and invite resolves to
        // FORCED.
        return when {
            (regionParams.forcedList?.any { it == deviceProfileName } == true) -> MigrationType.FORCED
            (regionParams.inviteList?.any { it == deviceProfileName } == true) -> MigrationType.INVITE
            (regionParams.forcedList?.contains(requestsHelper.getDeviceType()) == true && deviceProfileName == null) -> MigrationType.FORCED
            (regionParams.inviteList?.contains(requestsHelper.getDeviceType()) == true && deviceProfileName == null) -> MigrationType.INVITE
            else -> null
        }
    }

    companion object {
        /**
         * 20 hours in milliseconds.
         */
        private val MIGRATION_EXPIRATION_TIMEOUT = TimeUnit.HOURS.toMillis(20)
    }
}
