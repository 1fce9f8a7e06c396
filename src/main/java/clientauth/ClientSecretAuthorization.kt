/*
 * ClientSecretAuthorization is constructed from a byte array, a key string and a charset.
 */
package clientauth

import java.nio.charset.Charset

class ClientSecretAuthorization(clientSecret: ByteArray, clientKey: String, charset: Charset)
