package app.di.config;

import T5.f_2;

import app.config.ConfigSource;

import app.core.TranslationService;

import app.settings.store.UserPreferences;

/**
 * Builds a fresh MobileDataViewModel on every get() and caches nothing, so each call also pulls
 * each of the three providers once.
 */
public final class ConfigFactory implements f_2<MobileDataViewModel> {
  private final f_2<ConfigSource> flavorConstantsProvider;

  private final f_2<UserPreferences> sharedPrefsProvider;

  private final f_2<TranslationService> translatorProvider;

  /**
   * Private, so instances come only from create().
   */
  private ConfigFactory(f_2<ConfigSource> flavorConstantsProvider,
      f_2<UserPreferences> sharedPrefsProvider,
      f_2<TranslationService> translatorProvider) {
    this.flavorConstantsProvider = flavorConstantsProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.translatorProvider = translatorProvider;
  }

  @Override
  public MobileDataViewModel get() {
    return newInstance(flavorConstantsProvider.get(), sharedPrefsProvider.get(), translatorProvider.get());
  }

  public static ConfigFactory create(f_2<ConfigSource> flavorConstantsProvider,
      f_2<UserPreferences> sharedPrefsProvider,
      f_2<TranslationService> translatorProvider) {
    return new ConfigFactory(flavorConstantsProvider, sharedPrefsProvider, translatorProvider);
  }

  /**
   * Builds the view model directly from dependencies already at hand, with no providers involved.
   */
  public static MobileDataViewModel newInstance(ConfigSource flavorConstants,
      UserPreferences sharedPrefs, TranslationService translator) {
    return new MobileDataViewModel(flavorConstants, sharedPrefs, translator);
  }
}
