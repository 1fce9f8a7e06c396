package app.di.presenter;

import app.settings.store.UserPreferences;

import app.config.ConfigSource;

import T5.f_2;

import app.core.TranslationService;

/**
 * A creator of {@link PvrManager}.
 */
public final class PresenterFactory implements f_2<PvrManager> {
  private final f_2<TranslationService> translatorProvider;

  private final f_2<network.NetworkReceiver> networkReceiverProvider;

  private final f_2<ConfigSource> flavorConstantsKtProvider;

  private final f_2<UserPreferences> sharedPrefsProvider;

  /**
   * Private, so instances come only through create().
   */
  private PresenterFactory(f_2<TranslationService> translatorProvider,
      f_2<network.NetworkReceiver> networkReceiverProvider,
      f_2<ConfigSource> flavorConstantsKtProvider,
      f_2<UserPreferences> sharedPrefsProvider) {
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

  public static PresenterFactory create(f_2<TranslationService> translatorProvider,
      f_2<network.NetworkReceiver> networkReceiverProvider,
      f_2<ConfigSource> flavorConstantsKtProvider,
      f_2<UserPreferences> sharedPrefsProvider) {
    return new PresenterFactory(translatorProvider, networkReceiverProvider, flavorConstantsKtProvider, sharedPrefsProvider);
  }

  /**
   * Argument order mirrors the PvrManager constructor. The constructor, create() and get() must
   * keep the same order when a dependency is added.
   */
  public static PvrManager newInstance(TranslationService translator,
      network.NetworkReceiver networkReceiver, ConfigSource flavorConstantsKt,
      UserPreferences sharedPrefs) {
    return new PvrManager(translator, networkReceiver, flavorConstantsKt, sharedPrefs);
  }
}
