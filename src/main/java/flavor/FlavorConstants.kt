/*
 * Answers which services are on for this build, using one configuration flag.
 */
package flavor

import app.config.ConfigSource

/**
 * The services this build of the app uses, read from its configuration.
 */
class FlavorConstants(private val config: ConfigSource) {

    /**
     * Read from the configuration on each call rather than cached.
     */
    fun isFirebaseEnabled(): Boolean = config.isFirebase

    /**
     * Remote configuration is a Firebase service, so it comes with Firebase.
     */
    fun isRemoteConfigEnabled(): Boolean = config.isFirebase
}
