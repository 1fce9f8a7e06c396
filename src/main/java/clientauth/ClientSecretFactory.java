/*
 * Supplies ClientSecretAuthorization objects from three providers: one for the secret bytes, one
 * for the key string and one for a Charset. get() resolves them on each call, and newInstance
 * passes them straight to the ClientSecretAuthorization constructor.
 */
package clientauth;

import javax.inject.Provider;
import java.nio.charset.Charset;

public final class ClientSecretFactory implements Provider<ClientSecretAuthorization> {
  private final Provider<byte[]> clientSecretProvider;

  private final Provider<String> clientKeyProvider;

  private final Provider<Charset> utf8Provider;

  private ClientSecretFactory(Provider<byte[]> clientSecretProvider,
      Provider<String> clientKeyProvider, Provider<Charset> utf8Provider) {
    this.clientSecretProvider = clientSecretProvider;
    this.clientKeyProvider = clientKeyProvider;
    this.utf8Provider = utf8Provider;
  }

  public static ClientSecretFactory create(Provider<byte[]> clientSecretProvider,
      Provider<String> clientKeyProvider, Provider<Charset> utf8Provider) {
    return new ClientSecretFactory(clientSecretProvider, clientKeyProvider, utf8Provider);
  }

  /**
   * Direct construction path; the Charset is whatever the caller passes, and no particular
   * encoding is enforced here.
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
