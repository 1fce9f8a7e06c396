/*
 * Answers the user and device identity from stored preferences and build config, reading them
 * again on every access. A missing account id or device id becomes an empty string, while a
 * missing GUID stays null. apiVersion is the SDK level of the running device, not a configured
 * value.
 */
package app.account

import android.os.Build
import app.config.ConfigSource
import app.norvator.tv.norvator.model.account.UserDataProvider
import app.settings.store.DataProviderConfig
import app.settings.store.UserPreferences

/**
 * The user's ids from the preferences; the build identity from [configModel].
 */
class UserDataProviderImpl(
    private val sharedPrefs: UserPreferences,
    private val flavorConstants: ConfigSource,
    private val configModel: DataProviderConfig
) : UserDataProvider {

    override val userGUID: String?
        get() = sharedPrefs.getUserGUID()

    override val userAccountId: String
        get() = sharedPrefs.getAccountId().orEmpty()

    override val osVersion: String
        get() = configModel.osVersion

    /**
     * For example, a device running Android 13 reports 33.
     */
    override val apiVersion: Int
        get() = Build.VERSION.SDK_INT

    override fun getDeviceId(): String = sharedPrefs.getDeviceId().orEmpty()

    override fun getApplicationVersion(): String = configModel.versionName
}
