package clientauth;

import di.InstanceProvider;

import java.nio.charset.Charset;

/**
 * Builds ClientSecretAuthorization from a secret byte array, a key string and a charset, each
 * taken from its own provider.
 */
public final class ClientSecretFactory implements InstanceProvider<ClientSecretAuthorization> {
  private final InstanceProvider<byte[]> clientSecretProvider;

  private final InstanceProvider<String> clientKeyProvider;

  private final InstanceProvider<Charset> utf8Provider;

  private ClientSecretFactory(InstanceProvider<byte[]> clientSecretProvider,
      InstanceProvider<String> clientKeyProvider, InstanceProvider<Charset> utf8Provider) {
    this.clientSecretProvider = clientSecretProvider;
    this.clientKeyProvider = clientKeyProvider;
    this.utf8Provider = utf8Provider;
  }

  public static ClientSecretFactory create(InstanceProvider<byte[]> clientSecretProvider,
      InstanceProvider<String> clientKeyProvider, InstanceProvider<Charset> utf8Provider) {
    return new ClientSecretFactory(clientSecretProvider, clientKeyProvider, utf8Provider);
  }

  /**
   * The array reference is passed on exactly as received. This factory makes no copy of it.
   */
  public static ClientSecretAuthorization newInstance(byte[] clientSecret, String clientKey,
      Charset utf8) {
    return new ClientSecretAuthorization(clientSecret, clientKey, utf8);
  }

  @Override
  public ClientSecretAuthorization get() {
    return newInstance(clientSecretProvider.get(), clientKeyProvider.get(), utf8Provider.get());
  }
}
