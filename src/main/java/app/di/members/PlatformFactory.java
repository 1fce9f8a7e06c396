package app.di.members;

import app.settings.store.UserPreferences;

import T5.f_2;

/**
 * A creator of {@link PlatformProvider}.
 */
public final class PlatformFactory implements f_2<PlatformProvider> {
  private final f_2<String> platformProvider;

  private final f_2<UserPreferences> sharedPrefsProvider;

  private PlatformFactory(f_2<String> platformProvider,
      f_2<UserPreferences> sharedPrefsProvider) {
    this.platformProvider = platformProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  @Override
  public PlatformProvider get() {
    // The platform String comes from a provider and is read on every get(). Each call builds a new
    // PlatformProvider.
    return newInstance(platformProvider.get(), sharedPrefsProvider.get());
  }

  public static PlatformFactory create(f_2<String> platformProvider,
      f_2<UserPreferences> sharedPrefsProvider) {
    return new PlatformFactory(platformProvider, sharedPrefsProvider);
  }

  /**
   * Argument order matches the PlatformProvider constructor.
   */
  public static PlatformProvider newInstance(String platform, UserPreferences sharedPrefs) {
    return new PlatformProvider(platform, sharedPrefs);
  }
}
