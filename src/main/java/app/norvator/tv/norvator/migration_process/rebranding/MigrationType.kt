/*
 * Names the four kinds of migration prompt. isUnsupportedDeviceOSVersion is true for INFORMATION
 * alone, so callers can tell the OS-version notice apart from the other three.
 */
package app.norvator.tv.norvator.migration_process.rebranding

/**
 * The prompt that moves users to the platform's other app.
 */
enum class MigrationType {
    /** Tells the user the other app does not support this device's OS version. */
    INFORMATION,

    /** Invites the user to move; they may stay. */
    INVITE,

    /** The user has to move. */
    FORCED,

    /** The other app is installed; the prompt opens it. */
    ALREADY_INSTALLED;

    fun isUnsupportedDeviceOSVersion(): Boolean = this == INFORMATION
}
