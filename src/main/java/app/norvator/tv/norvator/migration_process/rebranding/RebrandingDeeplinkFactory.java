package app.norvator.tv.norvator.migration_process.rebranding;

import deeplink.MigrationDeeplinkUseCase;

import di.InstanceProvider;

import app.config.ConfigSource;

import app.core.TranslationService;

import app.settings.store.UserPreferences;

/**
 * Builds RebrandingDeeplink from the deeplink use case plus the same preferences, translator and
 * config inputs the migration view model takes.
 */
public final class RebrandingDeeplinkFactory implements InstanceProvider<RebrandingDeeplink> {
  private final InstanceProvider<UserPreferences> sharedPrefsProvider;

  private final InstanceProvider<TranslationService> translatorProvider;

  private final InstanceProvider<ConfigSource> flavorConstantsProvider;

  private final InstanceProvider<MigrationDeeplinkUseCase> migrationDeeplinkUseCaseProvider;

  private RebrandingDeeplinkFactory(InstanceProvider<UserPreferences> sharedPrefsProvider,
      InstanceProvider<TranslationService> translatorProvider,
      InstanceProvider<ConfigSource> flavorConstantsProvider,
      InstanceProvider<MigrationDeeplinkUseCase> migrationDeeplinkUseCaseProvider) {
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.translatorProvider = translatorProvider;
    this.flavorConstantsProvider = flavorConstantsProvider;
    this.migrationDeeplinkUseCaseProvider = migrationDeeplinkUseCaseProvider;
  }

  public static RebrandingDeeplinkFactory create(InstanceProvider<UserPreferences> sharedPrefsProvider,
      InstanceProvider<TranslationService> translatorProvider,
      InstanceProvider<ConfigSource> flavorConstantsProvider,
      InstanceProvider<MigrationDeeplinkUseCase> migrationDeeplinkUseCaseProvider) {
    return new RebrandingDeeplinkFactory(sharedPrefsProvider, translatorProvider, flavorConstantsProvider, migrationDeeplinkUseCaseProvider);
  }

  /**
   * Passes the four values to the RebrandingDeeplink constructor in this order. Nulls are not
   * rejected here.
   */
  public static RebrandingDeeplink newInstance(UserPreferences sharedPrefs,
      TranslationService translator, ConfigSource flavorConstants,
      MigrationDeeplinkUseCase migrationDeeplinkUseCase) {
    return new RebrandingDeeplink(sharedPrefs, translator, flavorConstants, migrationDeeplinkUseCase);
  }

  @Override
  public RebrandingDeeplink get() {
    return newInstance(sharedPrefsProvider.get(), translatorProvider.get(), flavorConstantsProvider.get(), migrationDeeplinkUseCaseProvider.get());
  }
}
