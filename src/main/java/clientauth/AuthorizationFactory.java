package clientauth;

import app.settings.store.UserPreferences;

import provision.ProvisionRepository;

import di.InstanceProvider;

/**
 * Authorization takes a ClientSecretAuthorization through its own provider. Resolving it can build
 * a new one on each call when that provider creates fresh instances.
 */
public final class AuthorizationFactory implements InstanceProvider<Authorization> {
  private final InstanceProvider<UserPreferences> sharedPrefsProvider;

  private final InstanceProvider<ProvisionRepository> provisionRepositoryProvider;

  private final InstanceProvider<ClientSecretAuthorization> clientSecretAuthorizationProvider;

  private AuthorizationFactory(InstanceProvider<UserPreferences> sharedPrefsProvider,
      InstanceProvider<ProvisionRepository> provisionRepositoryProvider,
      InstanceProvider<ClientSecretAuthorization> clientSecretAuthorizationProvider) {
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.provisionRepositoryProvider = provisionRepositoryProvider;
    this.clientSecretAuthorizationProvider = clientSecretAuthorizationProvider;
  }

  public static AuthorizationFactory create(InstanceProvider<UserPreferences> sharedPrefsProvider,
      InstanceProvider<ProvisionRepository> provisionRepositoryProvider,
      InstanceProvider<ClientSecretAuthorization> clientSecretAuthorizationProvider) {
    return new AuthorizationFactory(sharedPrefsProvider, provisionRepositoryProvider, clientSecretAuthorizationProvider);
  }

  /**
   * Direct construction path: the caller supplies all three values, and none are checked for null
   * here.
   */
  public static Authorization newInstance(UserPreferences sharedPrefs,
      ProvisionRepository provisionRepository,
      ClientSecretAuthorization clientSecretAuthorization) {
    return new Authorization(sharedPrefs, provisionRepository, clientSecretAuthorization);
  }

  @Override
  public Authorization get() {
    return newInstance(sharedPrefsProvider.get(), provisionRepositoryProvider.get(), clientSecretAuthorizationProvider.get());
  }
}
