/*
 * Supplies PvrManager instances to the dependency graph: create() stores four providers, get()
 * resolves them and newInstance() builds the PvrManager from the translator, network receiver,
 * config and preferences. Code holding all four dependencies can call newInstance() directly.
 */
package app.di.presenter;

import app.settings.store.UserPreferences;

import app.config.ConfigSource;

import javax.inject.Provider;
import app.core.TranslationService;
import pvr.PvrManager;

/**
 * A creator of {@link PvrManager}.
 */
public final class PvrManagerFactory implements Provider<PvrManager> {
  /**
   * Providers stay unresolved until get(), so building the factory never builds a dependency.
   */
  private final Provider<TranslationService> translatorProvider;

  /**
   * NetworkReceiver is written with its app.network package, as it is not imported.
   */
  private final Provider<app.network.NetworkReceiver> networkReceiverProvider;

  private final Provider<ConfigSource> flavorConstantsKtProvider;

  private final Provider<UserPreferences> sharedPrefsProvider;

  /**
   * Private, so instances come only through create().
   */
  private PvrManagerFactory(Provider<TranslationService> translatorProvider,
      Provider<app.network.NetworkReceiver> networkReceiverProvider,
      Provider<ConfigSource> flavorConstantsKtProvider,
      Provider<UserPreferences> sharedPrefsProvider) {
    this.translatorProvider = translatorProvider;
    this.networkReceiverProvider = networkReceiverProvider;
    this.flavorConstantsKtProvider = flavorConstantsKtProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  @Override
  public PvrManager get() {
    // Resolves every provider on each call and builds a new PvrManager. Nothing is cached here, so
    // whether instances are shared depends on what the providers return.
    return newInstance(translatorProvider.get(), networkReceiverProvider.get(), flavorConstantsKtProvider.get(), sharedPrefsProvider.get());
  }

  public static PvrManagerFactory create(Provider<TranslationService> translatorProvider,
      Provider<app.network.NetworkReceiver> networkReceiverProvider,
      Provider<ConfigSource> flavorConstantsKtProvider,
      Provider<UserPreferences> sharedPrefsProvider) {
    // Only stores the providers; a null provider fails later, in get().
    return new PvrManagerFactory(translatorProvider, networkReceiverProvider, flavorConstantsKtProvider, sharedPrefsProvider);
  }

  /**
   * Argument order mirrors the PvrManager constructor. The constructor, create() and get() must
   * keep the same order when a dependency is added.
   */
  public static PvrManager newInstance(TranslationService translator,
      app.network.NetworkReceiver networkReceiver, ConfigSource flavorConstantsKt,
      UserPreferences sharedPrefs) {
    return new PvrManager(translator, networkReceiver, flavorConstantsKt, sharedPrefs);
  }
}
