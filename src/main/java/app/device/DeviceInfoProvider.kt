/*
 * Builds a DeviceInfo describing this device on each call: id and name come from UserPreferences
 * when stored, else from ANDROID_ID and Build.MODEL, and the remaining fields come from Build, the
 * package manager and RequestsHelper.
 */
package app.device

import android.content.Context
import android.os.Build
import android.provider.Settings
import app.network.RequestsHelper
import app.norvator.tv.norvator.model.tvapi_login.DeviceInfo
import app.settings.store.UserPreferences

/**
 * Describes this device: the stored device id and name when set, else the system's.
 */
class DeviceInfoProvider(
    private val context: Context,
    private val sharedPrefs: UserPreferences,
    private val requestsHelper: RequestsHelper
) {

    /**
     * Every field is read afresh on each call, so an id or name stored later takes effect on the
     * next call; a null ANDROID_ID becomes the empty string.
     */
    fun provide(): DeviceInfo = DeviceInfo(
        deviceId = sharedPrefs.getDeviceId()
            ?: Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty(),
        deviceName = sharedPrefs.getDeviceName() ?: Build.MODEL,
        deviceType = requestsHelper.getDeviceType(),
        model = Build.MODEL,
        manufacturer = Build.MANUFACTURER,
        osVersion = Build.VERSION.RELEASE,
        appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName
    )

    /**
     * Gives exactly what provide() gives.
     */
    fun getDeviceInfo(): DeviceInfo = provide()
}
