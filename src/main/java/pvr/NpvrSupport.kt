/*
 * Both conditions must hold, and && skips reading the stored variants when the config's PVR flag
 * is off.
 */
package pvr

import app.config.ConfigSource
import app.settings.store.UserPreferences

/**
 * Network recording is offered when the flavour has PVR and the user's account supports the
 * network variant.
 */
object NpvrSupport {
    fun isSupported(config: ConfigSource, prefs: UserPreferences): Boolean =
        config.isPvr && PvrVariant.NPVR in prefs.supportedPvrVariants
}
