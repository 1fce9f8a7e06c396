package app.settings.store

/**
 * Build values handed to the data providers: the activities and receiver they start, the app
 * version, the device id prefix and platform code, and the OS release.
 */
data class DataProviderConfig(
    val loginClass: Class<*>,
    val versionCode: Int,
    val versionName: String,
    val forceUpdateClass: Class<*>,
    val notificationReceiverClass: Class<*>,
    val isDebug: Boolean,
    val prefix: String,
    val platformCode: String,
    val osVersion: String
)
