package app.di.members;

import app.settings.store.UserPreferences;

import T5.f_2;

import app.core.TranslationService;

import app.config.ConfigSource;

import app.norvator.tv.norvator.migration_process.rebranding.RebrandingUseCase;

import N6.A_2;

import translations.TranslationsUseCase;

import com.google.gson.Gson;

import java.util.Locale;

/**
 * A creator of {@link TranslationsManager}.
 */
public final class ViewModelFactory implements f_2<TranslationsManager> {
  private final f_2<UserPreferences> sharedPrefsProvider;

  private final f_2<Gson> gsonProvider;

  private final f_2<json.JsonMerger> jsonMergerProvider;

  private final f_2<TranslationsUseCase> translationsUseCaseProvider;

  private final f_2<TranslationService> translatorProvider;

  private final f_2<ConfigSource> flavorConstantsProvider;

  private final f_2<RebrandingUseCase> rebrandingUseCaseProvider;

  private final f_2<A_2<Locale>> mutableAppLocaleProvider;

  /**
   * Private, so instances come only from create().
   */
  private ViewModelFactory(f_2<UserPreferences> sharedPrefsProvider,
      f_2<Gson> gsonProvider, f_2<json.JsonMerger> jsonMergerProvider,
      f_2<TranslationsUseCase> translationsUseCaseProvider,
      f_2<TranslationService> translatorProvider,
      f_2<ConfigSource> flavorConstantsProvider,
      f_2<RebrandingUseCase> rebrandingUseCaseProvider,
      f_2<A_2<Locale>> mutableAppLocaleProvider) {
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.gsonProvider = gsonProvider;
    this.jsonMergerProvider = jsonMergerProvider;
    this.translationsUseCaseProvider = translationsUseCaseProvider;
    this.translatorProvider = translatorProvider;
    this.flavorConstantsProvider = flavorConstantsProvider;
    this.rebrandingUseCaseProvider = rebrandingUseCaseProvider;
    this.mutableAppLocaleProvider = mutableAppLocaleProvider;
  }

  @Override
  public TranslationsManager get() {
    // Every call resolves all eight providers, left to right, and builds a new
    // TranslationsManager. Nothing is cached, so whether the Gson or preferences instance is
    // shared is decided by the providers.
    return newInstance(sharedPrefsProvider.get(), gsonProvider.get(), jsonMergerProvider.get(), translationsUseCaseProvider.get(), translatorProvider.get(), flavorConstantsProvider.get(), rebrandingUseCaseProvider.get(), mutableAppLocaleProvider.get());
  }

  /**
   * Stores the providers only. None is resolved until get() is called, and a null provider fails
   * only there.
   */
  public static ViewModelFactory create(f_2<UserPreferences> sharedPrefsProvider,
      f_2<Gson> gsonProvider, f_2<json.JsonMerger> jsonMergerProvider,
      f_2<TranslationsUseCase> translationsUseCaseProvider,
      f_2<TranslationService> translatorProvider,
      f_2<ConfigSource> flavorConstantsProvider,
      f_2<RebrandingUseCase> rebrandingUseCaseProvider,
      f_2<A_2<Locale>> mutableAppLocaleProvider) {
    return new ViewModelFactory(sharedPrefsProvider, gsonProvider, jsonMergerProvider, translationsUseCaseProvider, translatorProvider, flavorConstantsProvider, rebrandingUseCaseProvider, mutableAppLocaleProvider);
  }

  /**
   * Parameter order follows the TranslationsManager constructor exactly. The constructor,
   * create(), get() and this method list the same eight dependencies in the same order, and all
   * four must change together.
   */
  public static TranslationsManager newInstance(UserPreferences sharedPrefs, Gson gson,
      json.JsonMerger jsonMerger, TranslationsUseCase translationsUseCase,
      TranslationService translator, ConfigSource flavorConstants,
      RebrandingUseCase rebrandingUseCase,
      A_2<Locale> mutableAppLocale) {
    return new TranslationsManager(sharedPrefs, gson, jsonMerger, translationsUseCase, translator, flavorConstants, rebrandingUseCase, mutableAppLocale);
  }
}
