package pvr

import app.config.ConfigSource
import app.core.TranslationService
import app.settings.store.UserPreferences
import app.network.NetworkReceiver

open class PvrManager(
    translator: TranslationService,
    networkReceiver: NetworkReceiver,
    flavorConstantsKt: ConfigSource,
    sharedPrefs: UserPreferences
)
