package app.norvator.tv.norvator.migration_process.rebranding;

import di.InstanceProvider;

import android.app.Application;

import app.settings.store.UserPreferences;

/**
 * Creates RebrandingSetup objects lazily from the preferences, rebranding event and application
 * providers.
 */
public final class RebrandingSetupFactory implements InstanceProvider<RebrandingSetup> {
  private final InstanceProvider<UserPreferences> sharedPrefsProvider;

  private final InstanceProvider<RebrandingEvent> rebrandingEventProvider;

  private final InstanceProvider<Application> applicationProvider;

  private RebrandingSetupFactory(InstanceProvider<UserPreferences> sharedPrefsProvider,
      InstanceProvider<RebrandingEvent> rebrandingEventProvider,
      InstanceProvider<Application> applicationProvider) {
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.rebrandingEventProvider = rebrandingEventProvider;
    this.applicationProvider = applicationProvider;
  }

  public static RebrandingSetupFactory create(InstanceProvider<UserPreferences> sharedPrefsProvider,
      InstanceProvider<RebrandingEvent> rebrandingEventProvider,
      InstanceProvider<Application> applicationProvider) {
    return new RebrandingSetupFactory(sharedPrefsProvider, rebrandingEventProvider, applicationProvider);
  }

  public static RebrandingSetup newInstance(UserPreferences sharedPrefs,
      RebrandingEvent rebrandingEvent, Application application) {
    return new RebrandingSetup(sharedPrefs, rebrandingEvent, application);
  }

  @Override
  public RebrandingSetup get() {
    return newInstance(sharedPrefsProvider.get(), rebrandingEventProvider.get(), applicationProvider.get());
  }
}
