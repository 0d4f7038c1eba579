package FenraRel;

import java.math.BigInteger;
import java.util.Base64;

/**
 * The client of an Azure sign-in, from its configuration: load copies the client, tenant,
 * environment, endpoint version and scope into the request's props, and gives the service
 * principal schemes the client-credentials grant. This driver has no app of its own, so the
 * "embedded" and public clients are the configured one.
 */
public class ClientCredentialsProvider
{
  private String clientId;
  private String clientSecret;

  public void load(AuthConnection connection, PropertyBag props, ConnectionConfig config)
  {
    this.clientId = config.get("OAuthClientId");
    this.clientSecret = config.get("OAuthClientSecret");
    // Only non-empty values are copied, so props keep what they held for the rest.
    String[] names = { "OAuthClientId", "OAuthClientSecret", "AzureTenant", "AzureEnvironment", "OAuthEndpointVersion", "Scope", "AuthScheme" };
    for (int i = 0; i < names.length; i++) {
      if (!ConfigUtils.isEmpty(config.get(names[i]))) {
        props.set(names[i], config.get(names[i]));
      }
    }
    // The client-credentials grant is only a default, and an explicit OAuthGrantType is left as it
    // is.
    if (ConfigUtils.containsIgnoreCase(new String[] { "AzureServicePrincipal", "AzureServicePrincipalCert" }, ConfigUtils.nullToEmpty(config.get("AuthScheme")))
        && ConfigUtils.isEmpty(config.get("OAuthGrantType"))) {
      props.set("GrantType", "CLIENT");
    }
  }

  public String getEmbeddedClientId() { return this.clientId; }
  public String getEmbeddedClientSecret() { return this.clientSecret; }
  public String getPublicClientId() { return this.clientId; }

  /** The x5t of the OAuthJWTCert certificate: its SHA-1, base64url. */
  public static String getCertificateThumbprint(ConnectionProperties config) throws StorageException
  {
    // Without OAuthJWTSubject the subject is "*", the store's first entry.
    CertificateInfo cert = AuthFlow.loadStore(config.get("OAuthJWTCertType"), config.get("OAuthJWTCert"), config.get("OAuthJWTCertPassword"),
      ConfigUtils.coalesce(config.get("OAuthJWTSubject"), "*")).findBySubject(ConfigUtils.coalesce(config.get("OAuthJWTSubject"), "*"), null);
    // BigInteger bytes may carry a leading zero sign byte (21 bytes when the hex starts 8 to f) or
    // lose leading zero bytes (19 bytes when it starts 00). Copying them right-aligned into 20
    // bytes restores the exact digest.
    byte[] sha1 = new BigInteger(cert.getSha1Fingerprint(), 16).toByteArray();
    byte[] hash = new byte[20];
    System.arraycopy(sha1, Math.max(0, sha1.length - 20), hash, Math.max(0, 20 - sha1.length), Math.min(20, sha1.length));
    // 20 bytes give 27 base64url characters without padding.
    return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
  }
}
