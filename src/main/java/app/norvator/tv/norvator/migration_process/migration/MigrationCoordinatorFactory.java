/*
 * A Provider that resolves six dependencies and passes them to the MigrationCoordinator
 * constructor, building a new coordinator on every get(). create only stores the providers, and
 * newInstance lets callers supply the values themselves. get() asks each provider once, in
 * constructor order, then hands the results to newInstance.
 */
package app.norvator.tv.norvator.migration_process.migration;

import app.provision.ProvisionProvider;

import javax.inject.Provider;
import app.network.RequestsHelper;

import android.app.Application;

import app.config.ConfigSource;

import app.settings.store.UserPreferences;

/**
 * Builds MigrationCoordinator instances from six providers. Nothing is resolved when the factory
 * is created, only when get() runs, so building the factory has no effect on its dependencies.
 */
public final class MigrationCoordinatorFactory implements Provider<MigrationCoordinator> {
  private final Provider<UserPreferences> sharedPrefsProvider;

  private final Provider<MigrationEvent> migrationEventProvider;

  private final Provider<Application> applicationProvider;

  private final Provider<RequestsHelper> requestsHelperProvider;

  private final Provider<ProvisionProvider> provisionProvider;

  /**
   * Supplies the ConfigSource that becomes the coordinator's flavorConstants argument.
   */
  private final Provider<ConfigSource> flavorConstantsKtProvider;

  /**
   * Private, so instances come only from create.
   */
  private MigrationCoordinatorFactory(Provider<UserPreferences> sharedPrefsProvider,
      Provider<MigrationEvent> migrationEventProvider,
      Provider<Application> applicationProvider, Provider<RequestsHelper> requestsHelperProvider,
      Provider<ProvisionProvider> provisionProvider,
      Provider<ConfigSource> flavorConstantsKtProvider) {
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.migrationEventProvider = migrationEventProvider;
    this.applicationProvider = applicationProvider;
    this.requestsHelperProvider = requestsHelperProvider;
    this.provisionProvider = provisionProvider;
    this.flavorConstantsKtProvider = flavorConstantsKtProvider;
  }

  /**
   * Stores the providers as given without checking any of them. A null provider fails with a
   * NullPointerException only when get() reaches it.
   */
  public static MigrationCoordinatorFactory create(Provider<UserPreferences> sharedPrefsProvider,
      Provider<MigrationEvent> migrationEventProvider,
      Provider<Application> applicationProvider, Provider<RequestsHelper> requestsHelperProvider,
      Provider<ProvisionProvider> provisionProvider,
      Provider<ConfigSource> flavorConstantsKtProvider) {
    return new MigrationCoordinatorFactory(sharedPrefsProvider, migrationEventProvider, applicationProvider, requestsHelperProvider, provisionProvider, flavorConstantsKtProvider);
  }

  /**
   * Lets callers pass ready values and skip the providers. The arguments go straight to the
   * MigrationCoordinator constructor in this order.
   */
  public static MigrationCoordinator newInstance(UserPreferences sharedPrefs,
      MigrationEvent migrationEvent, Application application, RequestsHelper requestsHelper,
      ProvisionProvider provision, ConfigSource flavorConstants) {
    return new MigrationCoordinator(sharedPrefs, migrationEvent, application, requestsHelper, provision, flavorConstants);
  }

  @Override
  public MigrationCoordinator get() {
    // Every call asks each provider anew, so a provider that makes new objects gives each
    // coordinator fresh dependencies; no coordinator is cached here.
    return newInstance(sharedPrefsProvider.get(), migrationEventProvider.get(), applicationProvider.get(), requestsHelperProvider.get(), provisionProvider.get(), flavorConstantsKtProvider.get());
  }
}
