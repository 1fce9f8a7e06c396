/*
 * Supplies MobileDataViewModel instances to the dependency graph: create() stores three providers,
 * get() resolves them and passes the values to newInstance(), which calls the view model's
 * constructor. Code that already holds a ConfigSource, UserPreferences and TranslationService can
 * call newInstance() directly and skip the providers.
 */
package app.di.config;

import javax.inject.Provider;
import app.config.ConfigSource;

import app.core.TranslationService;

import app.settings.store.UserPreferences;

/**
 * Builds a fresh MobileDataViewModel on every get() and caches nothing, so each call also pulls
 * each of the three providers once.
 */
public final class MobileDataViewModelFactory implements Provider<MobileDataViewModel> {
  /**
   * The fields hold providers, not values, so nothing is built until get() runs, and a scoped
   * provider may still return a shared instance.
   */
  private final Provider<ConfigSource> flavorConstantsProvider;

  private final Provider<UserPreferences> sharedPrefsProvider;

  private final Provider<TranslationService> translatorProvider;

  /**
   * Private, so instances come only from create().
   */
  private MobileDataViewModelFactory(Provider<ConfigSource> flavorConstantsProvider,
      Provider<UserPreferences> sharedPrefsProvider,
      Provider<TranslationService> translatorProvider) {
    this.flavorConstantsProvider = flavorConstantsProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.translatorProvider = translatorProvider;
  }

  @Override
  public MobileDataViewModel get() {
    // Providers are resolved left to right, config first, then preferences, then translator.
    return newInstance(flavorConstantsProvider.get(), sharedPrefsProvider.get(), translatorProvider.get());
  }

  public static MobileDataViewModelFactory create(Provider<ConfigSource> flavorConstantsProvider,
      Provider<UserPreferences> sharedPrefsProvider,
      Provider<TranslationService> translatorProvider) {
    return new MobileDataViewModelFactory(flavorConstantsProvider, sharedPrefsProvider, translatorProvider);
  }

  /**
   * Builds the view model directly from dependencies already at hand, with no providers involved.
   */
  public static MobileDataViewModel newInstance(ConfigSource flavorConstants,
      UserPreferences sharedPrefs, TranslationService translator) {
    // Argument order must match the MobileDataViewModel constructor, so create(), get() and this
    // method change together when a dependency is added.
    return new MobileDataViewModel(flavorConstants, sharedPrefs, translator);
  }
}
