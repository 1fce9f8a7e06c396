/*
 * Supplies Authorization objects. create stores providers for preferences, the provision
 * repository and a ClientSecretAuthorization, and each get() resolves them and passes the results
 * to newInstance, which calls the Authorization constructor.
 */
package clientauth;

import app.settings.store.UserPreferences;

import app.provision.ProvisionRepository;

import javax.inject.Provider;
public final class AuthorizationFactory implements Provider<Authorization> {
  private final Provider<UserPreferences> sharedPrefsProvider;

  private final Provider<ProvisionRepository> provisionRepositoryProvider;

  private final Provider<ClientSecretAuthorization> clientSecretAuthorizationProvider;

  private AuthorizationFactory(Provider<UserPreferences> sharedPrefsProvider,
      Provider<ProvisionRepository> provisionRepositoryProvider,
      Provider<ClientSecretAuthorization> clientSecretAuthorizationProvider) {
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.provisionRepositoryProvider = provisionRepositoryProvider;
    this.clientSecretAuthorizationProvider = clientSecretAuthorizationProvider;
  }

  public static AuthorizationFactory create(Provider<UserPreferences> sharedPrefsProvider,
      Provider<ProvisionRepository> provisionRepositoryProvider,
      Provider<ClientSecretAuthorization> clientSecretAuthorizationProvider) {
    return new AuthorizationFactory(sharedPrefsProvider, provisionRepositoryProvider, clientSecretAuthorizationProvider);
  }

  /**
   * Builds an Authorization from dependencies already in hand; without a container, the
   * ClientSecretAuthorization argument can come from ClientSecretFactory.newInstance.
   */
  public static Authorization newInstance(UserPreferences sharedPrefs,
      ProvisionRepository provisionRepository,
      ClientSecretAuthorization clientSecretAuthorization) {
    return new Authorization(sharedPrefs, provisionRepository, clientSecretAuthorization);
  }

  @Override
  public Authorization get() {
    // Builds a new Authorization per call; the three providers are resolved in argument order, so
    // an exception from the preferences provider stops the other two from being queried.
    return newInstance(sharedPrefsProvider.get(), provisionRepositoryProvider.get(), clientSecretAuthorizationProvider.get());
  }
}
