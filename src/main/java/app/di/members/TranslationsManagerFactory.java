/*
 * Supplies TranslationsManager instances to the dependency graph. create() stores eight providers,
 * get() resolves them and passes the values to newInstance(), which calls the TranslationsManager
 * constructor; code that already holds the dependencies can call newInstance() directly. Each
 * get() builds a separate manager with its own newTranslationsEvent, so listeners of one manager's
 * event do not hear another's load.
 */
package app.di.members;

import app.settings.store.UserPreferences;

import javax.inject.Provider;
import app.core.TranslationService;

import app.config.ConfigSource;

import app.norvator.tv.norvator.migration_process.rebranding.RebrandingUseCase;

import kotlinx.coroutines.flow.MutableStateFlow;
import translations.TranslationsUseCase;

import com.google.gson.Gson;

import java.util.Locale;

/**
 * A creator of {@link TranslationsManager}.
 */
public final class TranslationsManagerFactory implements Provider<TranslationsManager> {
  /**
   * The fields hold providers, not values: a scoped provider can return a shared instance while an
   * unscoped one builds a new one on every get().
   */
  private final Provider<UserPreferences> sharedPrefsProvider;

  private final Provider<Gson> gsonProvider;

  /**
   * JsonMerger is written with its json package, as it is not imported.
   */
  private final Provider<json.JsonMerger> jsonMergerProvider;

  private final Provider<TranslationsUseCase> translationsUseCaseProvider;

  private final Provider<TranslationService> translatorProvider;

  private final Provider<ConfigSource> flavorConstantsProvider;

  private final Provider<RebrandingUseCase> rebrandingUseCaseProvider;

  /**
   * When this provider returns a single flow, every manager built reads the same locale, since
   * TranslationsManager reads its value at each load.
   */
  private final Provider<MutableStateFlow<Locale>> mutableAppLocaleProvider;

  /**
   * Private, so instances come only from create().
   */
  private TranslationsManagerFactory(Provider<UserPreferences> sharedPrefsProvider,
      Provider<Gson> gsonProvider, Provider<json.JsonMerger> jsonMergerProvider,
      Provider<TranslationsUseCase> translationsUseCaseProvider,
      Provider<TranslationService> translatorProvider,
      Provider<ConfigSource> flavorConstantsProvider,
      Provider<RebrandingUseCase> rebrandingUseCaseProvider,
      Provider<MutableStateFlow<Locale>> mutableAppLocaleProvider) {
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
  public static TranslationsManagerFactory create(Provider<UserPreferences> sharedPrefsProvider,
      Provider<Gson> gsonProvider, Provider<json.JsonMerger> jsonMergerProvider,
      Provider<TranslationsUseCase> translationsUseCaseProvider,
      Provider<TranslationService> translatorProvider,
      Provider<ConfigSource> flavorConstantsProvider,
      Provider<RebrandingUseCase> rebrandingUseCaseProvider,
      Provider<MutableStateFlow<Locale>> mutableAppLocaleProvider) {
    return new TranslationsManagerFactory(sharedPrefsProvider, gsonProvider, jsonMergerProvider, translationsUseCaseProvider, translatorProvider, flavorConstantsProvider, rebrandingUseCaseProvider, mutableAppLocaleProvider);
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
      MutableStateFlow<Locale> mutableAppLocale) {
    // Each parameter has a distinct type, so passing arguments in the wrong order fails to compile
    // rather than building a mixed-up manager.
    return new TranslationsManager(sharedPrefs, gson, jsonMerger, translationsUseCase, translator, flavorConstants, rebrandingUseCase, mutableAppLocale);
  }
}
