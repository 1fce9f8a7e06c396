package app.norvator.tv.norvator.migration_process.migration;

import di.InstanceProvider;

import app.config.ConfigSource;

import app.core.TranslationService;

import app.settings.store.UserPreferences;

/**
 * Supplies MigrationViewModel instances. The three providers are only stored until get() is
 * called.
 */
public final class MigrationTranslatorFactory implements InstanceProvider<MigrationViewModel> {
  private final InstanceProvider<UserPreferences> sharedPrefsProvider;

  private final InstanceProvider<TranslationService> translatorProvider;

  private final InstanceProvider<ConfigSource> flavorConstantsProvider;

  private MigrationTranslatorFactory(InstanceProvider<UserPreferences> sharedPrefsProvider,
      InstanceProvider<TranslationService> translatorProvider,
      InstanceProvider<ConfigSource> flavorConstantsProvider) {
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.translatorProvider = translatorProvider;
    this.flavorConstantsProvider = flavorConstantsProvider;
  }

  public static MigrationTranslatorFactory create(
      InstanceProvider<UserPreferences> sharedPrefsProvider,
      InstanceProvider<TranslationService> translatorProvider,
      InstanceProvider<ConfigSource> flavorConstantsProvider) {
    return new MigrationTranslatorFactory(sharedPrefsProvider, translatorProvider, flavorConstantsProvider);
  }

  /**
   * Builds the view model directly from three values in constructor order, bypassing the
   * providers.
   */
  public static MigrationViewModel newInstance(UserPreferences sharedPrefs,
      TranslationService translator, ConfigSource flavorConstants) {
    return new MigrationViewModel(sharedPrefs, translator, flavorConstants);
  }

  @Override
  public MigrationViewModel get() {
    return newInstance(sharedPrefsProvider.get(), translatorProvider.get(), flavorConstantsProvider.get());
  }
}
