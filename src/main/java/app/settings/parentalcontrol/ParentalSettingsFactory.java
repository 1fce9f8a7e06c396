/*
 * Supplies ParentalControlViewModel objects from four providers. create stores them, and each
 * get() resolves all four and passes them to newInstance, which forwards them unchanged to the
 * ParentalControlViewModel constructor.
 */
package app.settings.parentalcontrol;

import app.config.ConfigSource;

import javax.inject.Provider;
import app.core.ParentalControlDataAccess;

import app.settings.SettingsManager;

import app.settings.store.UserPreferences;

public final class ParentalSettingsFactory implements Provider<ParentalControlViewModel> {
  private final Provider<ConfigSource> flavorConstantsProvider;

  private final Provider<SettingsManager> settingsManagerProvider;

  private final Provider<UserPreferences> sharedPrefsProvider;

  private final Provider<ParentalControlDataAccess> parentalControlDataAccessProvider;

  /**
   * Private, so factories come only from create; no provider is queried during construction, only
   * later in get().
   */
  private ParentalSettingsFactory(Provider<ConfigSource> flavorConstantsProvider,
      Provider<SettingsManager> settingsManagerProvider,
      Provider<UserPreferences> sharedPrefsProvider,
      Provider<ParentalControlDataAccess> parentalControlDataAccessProvider) {
    this.flavorConstantsProvider = flavorConstantsProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.parentalControlDataAccessProvider = parentalControlDataAccessProvider;
  }

  public static ParentalSettingsFactory create(Provider<ConfigSource> flavorConstantsProvider,
      Provider<SettingsManager> settingsManagerProvider,
      Provider<UserPreferences> sharedPrefsProvider,
      Provider<ParentalControlDataAccess> parentalControlDataAccessProvider) {
    return new ParentalSettingsFactory(flavorConstantsProvider, settingsManagerProvider, sharedPrefsProvider, parentalControlDataAccessProvider);
  }

  /**
   * Builds the view model from dependencies the caller already holds, with no checks, so it
   * behaves exactly like calling the ParentalControlViewModel constructor directly.
   */
  public static ParentalControlViewModel newInstance(ConfigSource flavorConstants,
      SettingsManager settingsManager, UserPreferences sharedPrefs,
      ParentalControlDataAccess parentalControlDataAccess) {
    return new ParentalControlViewModel(flavorConstants, settingsManager, sharedPrefs, parentalControlDataAccess);
  }

  @Override
  public ParentalControlViewModel get() {
    // Builds one new view model per call; all four providers are queried on every call, left to
    // right, and an exception from any of them propagates before the view model is built.
    return newInstance(flavorConstantsProvider.get(), settingsManagerProvider.get(), sharedPrefsProvider.get(), parentalControlDataAccessProvider.get());
  }
}
