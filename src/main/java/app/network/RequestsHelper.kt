package app.network

/**
 * Describes this device to the backend services.
 */
interface RequestsHelper {

    /**
     * "AndroidTV", "AndroidTablet" or "AndroidPhone".
     */
    fun getDeviceType(): String
}
