/*
 * Builds PlatformProvider objects for injection from a platform string and user preferences.
 * create wraps the two providers in a factory, and get() resolves both and passes them to
 * newInstance, which callers can also use directly with plain values.
 */
package app.di.members;

import app.settings.store.UserPreferences;

import javax.inject.Provider;
/**
 * A creator of {@link PlatformProvider}.
 */
public final class PlatformFactory implements Provider<PlatformProvider> {
  private final Provider<String> platformProvider;

  private final Provider<UserPreferences> sharedPrefsProvider;

  private PlatformFactory(Provider<String> platformProvider,
      Provider<UserPreferences> sharedPrefsProvider) {
    this.platformProvider = platformProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  @Override
  public PlatformProvider get() {
    // The platform string is fetched before the preferences, and every call builds a new
    // PlatformProvider.
    return newInstance(platformProvider.get(), sharedPrefsProvider.get());
  }

  public static PlatformFactory create(Provider<String> platformProvider,
      Provider<UserPreferences> sharedPrefsProvider) {
    return new PlatformFactory(platformProvider, sharedPrefsProvider);
  }

  public static PlatformProvider newInstance(String platform, UserPreferences sharedPrefs) {
    return new PlatformProvider(platform, sharedPrefs);
  }
}
