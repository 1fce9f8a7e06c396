package app.settings.parentalcontrol;

import app.config.ConfigSource;

import di.InstanceProvider;

import app.core.ParentalControlDataAccess;

import settings.SettingsManager;

import app.settings.store.UserPreferences;

/**
 * Creates ParentalControlViewModel. Here the config source comes first and user preferences third,
 * and create, newInstance and get() must all keep that order.
 */
public final class ParentalSettingsFactory implements InstanceProvider<ParentalControlViewModel> {
  private final InstanceProvider<ConfigSource> flavorConstantsProvider;

  private final InstanceProvider<SettingsManager> settingsManagerProvider;

  private final InstanceProvider<UserPreferences> sharedPrefsProvider;

  private final InstanceProvider<ParentalControlDataAccess> parentalControlDataAccessProvider;

  private ParentalSettingsFactory(InstanceProvider<ConfigSource> flavorConstantsProvider,
      InstanceProvider<SettingsManager> settingsManagerProvider,
      InstanceProvider<UserPreferences> sharedPrefsProvider,
      InstanceProvider<ParentalControlDataAccess> parentalControlDataAccessProvider) {
    this.flavorConstantsProvider = flavorConstantsProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.parentalControlDataAccessProvider = parentalControlDataAccessProvider;
  }

  public static ParentalSettingsFactory create(InstanceProvider<ConfigSource> flavorConstantsProvider,
      InstanceProvider<SettingsManager> settingsManagerProvider,
      InstanceProvider<UserPreferences> sharedPrefsProvider,
      InstanceProvider<ParentalControlDataAccess> parentalControlDataAccessProvider) {
    return new ParentalSettingsFactory(flavorConstantsProvider, settingsManagerProvider, sharedPrefsProvider, parentalControlDataAccessProvider);
  }

  /**
   * Builds the view model from explicit values, in the constructor's order. The caller is
   * responsible for non-null arguments, since none are checked here.
   */
  public static ParentalControlViewModel newInstance(ConfigSource flavorConstants,
      SettingsManager settingsManager, UserPreferences sharedPrefs,
      ParentalControlDataAccess parentalControlDataAccess) {
    return new ParentalControlViewModel(flavorConstants, settingsManager, sharedPrefs, parentalControlDataAccess);
  }

  @Override
  public ParentalControlViewModel get() {
    return newInstance(flavorConstantsProvider.get(), settingsManagerProvider.get(), sharedPrefsProvider.get(), parentalControlDataAccessProvider.get());
  }
}
