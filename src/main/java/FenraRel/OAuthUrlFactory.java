/*
 * Builds the browser URL that starts an OAuth 2.0 authorization. It appends the client, the
 * callback, the response type, the extra parameters in sorted key order and the context's state.
 * With PKCE it also adds a code challenge, and it creates and stores the verifier on the settings
 * when none is set, so the later token request can send it.
 */
package FenraRel;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * The authorization URL of an OAuth 2.0 sign-in (RFC 6749 4.1.1): the client, the callback, the
 * response type, the extra parameters, the context's state, and with PKCE the code challenge
 * (a verifier is made when none is given).
 */
public class OAuthUrlFactory
{
  private static final SecureRandom RANDOM = new SecureRandom();

  /** encode: the values are percent-encoded (false when they already are). */
  public static String buildUrl(OAuthSettings settings, RequestContext context, boolean encode)
  {
    StringBuilder url = new StringBuilder(settings.getAuthorizationUrl());
    add(url, "client_id", settings.getClientId(), encode);
    add(url, "redirect_uri", settings.getRedirectUri(), encode);
    add(url, "response_type", "implicit".equals(settings.getFlow()) ? "token" : "code", encode);
    // Sorting the keys gives the same URL every time for the same settings.
    String[] names = ConfigUtils.sortedKeys(settings.getExtraParameters());
    for (int i = 0; i < names.length; i++) {
      add(url, names[i], settings.getExtraParameters().get(names[i]), encode);
    }
    add(url, "state", context.getParam("state"), encode);
    if (settings.isUsePkce()) {
      if (ConfigUtils.isEmpty(settings.getPkceVerifier())) {
        byte[] random = new byte[32];
        RANDOM.nextBytes(random);
        // 32 random bytes encode to a 43-character base64url verifier without padding.
        settings.setPkceVerifier(Base64.getUrlEncoder().withoutPadding().encodeToString(random));
      }
      // Any method other than PLAIN, including none, uses S256.
      boolean plain = ConfigUtils.equalsIgnoreCase(settings.getChallengeMethod(), "PLAIN");
      add(url, "code_challenge", plain ? settings.getPkceVerifier() : challenge(settings.getPkceVerifier()), encode);
      add(url, "code_challenge_method", plain ? "plain" : "S256", encode);
    }
    return url.toString();
  }

  private static void add(StringBuilder url, String name, String value, boolean encode)
  {
    if (!ConfigUtils.isEmpty(value)) {
      // The first parameter is added with '?' unless the base URL already has a query, in which
      // case every parameter is added with '&'.
      url.append(url.indexOf("?") < 0 ? '?' : '&').append(name).append('=').append(encode ? ConfigUtils.encodeValue(value) : value);
    }
  }

  private static String challenge(String verifier)
  {
    try {
      // The challenge is the base64url text, without padding, of the SHA-256 of the verifier's
      // ASCII bytes, which is always 43 characters.
      byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
      return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
    } catch (NoSuchAlgorithmException e) {
      // Every Java platform must provide SHA-256, so this path is not expected to run.
      throw new IllegalStateException(e);
    }
  }
}
