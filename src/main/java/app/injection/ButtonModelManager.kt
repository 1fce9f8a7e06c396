package app.injection

import android.app.Application
import app.config.ConfigSource
import app.core.TranslationService
import app.provision.ProvisionRepository
import app.rent.RentManager
import app.settings.store.UserPreferences
import kotlinx.coroutines.flow.StateFlow
import java.util.Locale

/**
 * Builds the action buttons of the details screen (play, rent, buy) for the details view model,
 * from the rental state, the provision and the user's language.
 */
class ButtonModelManager(
    private val translator: TranslationService,
    private val rentManager: RentManager,
    private val flavorConstants: ConfigSource,
    private val sharedPrefs: UserPreferences,
    private val application: Application,
    private val preferredLocale: StateFlow<Locale>,
    private val provisionRepository: ProvisionRepository,
)
