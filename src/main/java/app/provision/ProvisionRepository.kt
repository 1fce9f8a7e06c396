/*
 * Every read goes through ProvisionProvider via getProvision, which loads only when nothing is
 * cached; fetchProvision alone forces a load. The sign-up checks read the provision through the
 * same cache.
 */
package app.provision

import androidx.core.app.NotificationManagerCompat
import app.settings.SettingsManager
import app.settings.store.UserPreferences

/**
 * The app's access to the provision. Each fresh provision also reloads the remote settings and is
 * reported to the update listener.
 */
class ProvisionRepository(
    private val sharedPrefs: UserPreferences,
    private val notificationManager: NotificationManagerCompat,
    private val settingsManager: SettingsManager,
    private val provisionProvider: ProvisionProvider
) {
    private var onProvisionUpdate: (() -> Unit)? = null

    /**
     * One listener at a time; a new one replaces the last.
     */
    fun setOnProvisionUpdateListener(listener: () -> Unit) {
        onProvisionUpdate = listener
    }

    /**
     * A load made here to fill an empty cache neither reloads the settings nor calls the listener;
     * only fetchProvision does.
     */
    suspend fun getProvision(): Provision? = provisionProvider.getProvision()

    /**
     * Loads the provision again; null when that fails.
     */
    suspend fun fetchProvision(): Provision? = provisionProvider.fetchProvision()?.also {
        settingsManager.fetchSettings()
        onProvisionUpdate?.invoke()
    }

    /**
     * Whether the provision offers any way to sign up.
     */
    suspend fun fetchSignupOption(): Boolean = getProvision().let {
        // With no provision, both checks are false.
        ProvisionAuthMapper.isRegisterEnabled(it) || ProvisionAuthMapper.isSignUpEnabled(it)
    }

    /**
     * Whether the provision asks to offer signing up ahead of signing in.
     */
    suspend fun prefersSignUp(): Boolean = getProvision()?.preferSignUp == true
}
