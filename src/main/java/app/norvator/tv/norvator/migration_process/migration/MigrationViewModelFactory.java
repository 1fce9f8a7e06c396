/*
 * A Provider of MigrationViewModel that resolves the preferences, the translator and the config
 * source at each get() and passes them to the view model's constructor. Every call yields a new
 * view model; none is kept.
 */
package app.norvator.tv.norvator.migration_process.migration;

import javax.inject.Provider;
import app.config.ConfigSource;

import app.core.TranslationService;

import app.settings.store.UserPreferences;

/**
 * Supplies MigrationViewModel instances. The three providers are only stored until get() is
 * called.
 */
public final class MigrationViewModelFactory implements Provider<MigrationViewModel> {
  private final Provider<UserPreferences> sharedPrefsProvider;

  private final Provider<TranslationService> translatorProvider;

  private final Provider<ConfigSource> flavorConstantsProvider;

  /**
   * Private; create is the only way to build this factory.
   */
  private MigrationViewModelFactory(Provider<UserPreferences> sharedPrefsProvider,
      Provider<TranslationService> translatorProvider,
      Provider<ConfigSource> flavorConstantsProvider) {
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.translatorProvider = translatorProvider;
    this.flavorConstantsProvider = flavorConstantsProvider;
  }

  public static MigrationViewModelFactory create(
      Provider<UserPreferences> sharedPrefsProvider,
      Provider<TranslationService> translatorProvider,
      Provider<ConfigSource> flavorConstantsProvider) {
    // Stores the three providers unchecked; a null provider fails only when get() reaches it.
    return new MigrationViewModelFactory(sharedPrefsProvider, translatorProvider, flavorConstantsProvider);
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
    // Providers are read in constructor order, preferences, translator, then config source, and a
    // fresh view model is returned each time.
    return newInstance(sharedPrefsProvider.get(), translatorProvider.get(), flavorConstantsProvider.get());
  }
}
