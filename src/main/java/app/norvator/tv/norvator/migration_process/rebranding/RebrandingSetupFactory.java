/*
 * Supplies RebrandingSetup objects from three providers. create stores the providers, and get()
 * resolves them on each call and forwards the results to newInstance, which runs the
 * RebrandingSetup constructor.
 */
package app.norvator.tv.norvator.migration_process.rebranding;

import javax.inject.Provider;
import android.app.Application;

import app.settings.store.UserPreferences;

public final class RebrandingSetupFactory implements Provider<RebrandingSetup> {
  private final Provider<UserPreferences> sharedPrefsProvider;

  private final Provider<RebrandingEvent> rebrandingEventProvider;

  private final Provider<Application> applicationProvider;

  private RebrandingSetupFactory(Provider<UserPreferences> sharedPrefsProvider,
      Provider<RebrandingEvent> rebrandingEventProvider,
      Provider<Application> applicationProvider) {
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.rebrandingEventProvider = rebrandingEventProvider;
    this.applicationProvider = applicationProvider;
  }

  public static RebrandingSetupFactory create(Provider<UserPreferences> sharedPrefsProvider,
      Provider<RebrandingEvent> rebrandingEventProvider,
      Provider<Application> applicationProvider) {
    return new RebrandingSetupFactory(sharedPrefsProvider, rebrandingEventProvider, applicationProvider);
  }

  /**
   * Takes the three dependencies directly, in the constructor's order, so callers that already
   * hold them can skip the providers.
   */
  public static RebrandingSetup newInstance(UserPreferences sharedPrefs,
      RebrandingEvent rebrandingEvent, Application application) {
    return new RebrandingSetup(sharedPrefs, rebrandingEvent, application);
  }

  @Override
  public RebrandingSetup get() {
    // Each call resolves all three providers afresh and builds a new RebrandingSetup; a provider
    // that throws ends the call before anything is constructed.
    return newInstance(sharedPrefsProvider.get(), rebrandingEventProvider.get(), applicationProvider.get());
  }
}
