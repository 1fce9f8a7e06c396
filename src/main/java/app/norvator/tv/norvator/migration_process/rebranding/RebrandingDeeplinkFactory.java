/*
 * Builds RebrandingDeeplink objects for a javax.inject container from four dependency providers.
 * create wraps the providers in a factory, and each get() call resolves every provider once and
 * hands the results to newInstance, which calls the RebrandingDeeplink constructor.
 */
package app.norvator.tv.norvator.migration_process.rebranding;

import deeplink.MigrationDeeplinkUseCase;

import javax.inject.Provider;
import app.config.ConfigSource;

import app.core.TranslationService;

import app.settings.store.UserPreferences;

public final class RebrandingDeeplinkFactory implements Provider<RebrandingDeeplink> {
  private final Provider<UserPreferences> sharedPrefsProvider;

  private final Provider<TranslationService> translatorProvider;

  private final Provider<ConfigSource> flavorConstantsProvider;

  private final Provider<MigrationDeeplinkUseCase> migrationDeeplinkUseCaseProvider;

  /**
   * Private, so create is the only way to obtain a factory; the providers are stored unresolved
   * and are not queried until get() runs.
   */
  private RebrandingDeeplinkFactory(Provider<UserPreferences> sharedPrefsProvider,
      Provider<TranslationService> translatorProvider,
      Provider<ConfigSource> flavorConstantsProvider,
      Provider<MigrationDeeplinkUseCase> migrationDeeplinkUseCaseProvider) {
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.translatorProvider = translatorProvider;
    this.flavorConstantsProvider = flavorConstantsProvider;
    this.migrationDeeplinkUseCaseProvider = migrationDeeplinkUseCaseProvider;
  }

  public static RebrandingDeeplinkFactory create(Provider<UserPreferences> sharedPrefsProvider,
      Provider<TranslationService> translatorProvider,
      Provider<ConfigSource> flavorConstantsProvider,
      Provider<MigrationDeeplinkUseCase> migrationDeeplinkUseCaseProvider) {
    return new RebrandingDeeplinkFactory(sharedPrefsProvider, translatorProvider, flavorConstantsProvider, migrationDeeplinkUseCaseProvider);
  }

  /**
   * Builds an instance from dependencies the caller already holds, without touching any provider;
   * arguments pass through unchecked, so a null reaches the RebrandingDeeplink constructor as is.
   */
  public static RebrandingDeeplink newInstance(UserPreferences sharedPrefs,
      TranslationService translator, ConfigSource flavorConstants,
      MigrationDeeplinkUseCase migrationDeeplinkUseCase) {
    return new RebrandingDeeplink(sharedPrefs, translator, flavorConstants, migrationDeeplinkUseCase);
  }

  @Override
  public RebrandingDeeplink get() {
    // Providers are resolved left to right in argument order, and a new RebrandingDeeplink is
    // constructed on every call, so two get() calls never return the same object.
    return newInstance(sharedPrefsProvider.get(), translatorProvider.get(), flavorConstantsProvider.get(), migrationDeeplinkUseCaseProvider.get());
  }
}
