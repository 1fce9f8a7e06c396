package app.norvator.tv.norvator.migration_process.rebranding

import android.app.Application
import app.config.ConfigSource
import app.core.TranslationService
import app.settings.store.UserPreferences
import deeplink.MigrationDeeplinkUseCase

/** Signals that the app's new brand is to be presented. */
class RebrandingEvent

/** Prepares the presentation of the app's new brand. */
class RebrandingSetup(sharedPrefs: UserPreferences, rebrandingEvent: RebrandingEvent, application: Application)

/** Handles the deep links that lead from the old brand to the new one. */
class RebrandingDeeplink(
    sharedPrefs: UserPreferences,
    translator: TranslationService,
    flavorConstants: ConfigSource,
    migrationDeeplinkUseCase: MigrationDeeplinkUseCase
)
