/*
 * Gets an OAuth access token for an OAuthSettings and writes it back into those settings, with the
 * token's lifetime and, in runFlow, the refresh token. runFlow copies the settings into the inputs
 * of an ActionCommand, runs OAuthAccessTokenHandler and reads the token from the command's
 * outputs. prepareFlow instead signs a JWT with sign, using the private key of the store that
 * loadStore opens, and posts it as a jwt-bearer grant to the token URL.
 */
package FenraRel;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.Enumeration;

import org.json.JSONObject;

/**
 * The OAuth flows of the Google sign-in. runFlow gets a token with an authorization code or a
 * refresh token by handing the state to the GetAccessToken action (OAuthAccessTokenHandler); in
 * mode 1 (APP) the code first comes from the browser. prepareFlow gets one with a JWT (RFC 7523)
 * signed by the key in the state's certificate store.
 */
public class AuthFlow extends OAuthClient
{
  public static void runFlow(OAuthSettings state, RequestContext context, boolean failOnError, int mode) throws StorageException
  {
    // The command carries the connection found under the context's "connection" attribute and no
    // output. Its outputs are read back once execute returns.
    ActionCommand command = new ActionCommand((TaskContext)context.getAttribute("connection"), null);
    StorageObject action = command.getAction();
    action.set("OAuthVersion", state.getVersion());
    action.set("OAuthClientId", state.getClientId());
    action.set("OAuthClientSecret", state.getClientSecret());
    action.set("CallbackUrl", state.getRedirectUri());
    action.set("OAuthAuthorizationUrl", state.getAuthorizationUrl());
    action.set("OAuthAccessTokenUrl", state.getTokenUrl());
    action.set("OAuthVerifier", state.getCode());
    action.set("OAuthRefreshToken", state.getRefreshToken());
    action.set("PKCEVerifier", state.getPkceVerifier());
    action.set("UsePKCE", String.valueOf(state.isUsePkce()));
    action.set("SuccessMessage", state.getSuccessMessage());
    action.set("FailureMessage", state.getFailureMessage());
    action.set("state", context.getParam("state"));
    // A grant_type param given by the context wins. Without one, the grant is REFRESH only when
    // the settings hold a refresh token but no code, and CODE otherwise, even when both are empty.
    String grant = context.getParam("grant_type");
    if (ConfigUtils.isEmpty(grant)) {
      grant = ConfigUtils.isEmpty(state.getCode()) && !ConfigUtils.isEmpty(state.getRefreshToken()) ? "REFRESH" : "CODE";
    }
    action.set("GrantType", grant);
    // Each extra parameter goes in as an input named OAuthParam: followed by its name.
    for (Enumeration<String> e = state.getExtraParameters().keys(); e.hasMoreElements();) {
      String name = e.nextElement();
      action.set("OAuthParam:" + name, state.getExtraParameters().get(name));
    }
    action.set("AuthMode", mode == 1 ? "APP" : "WEB");
    new OAuthAccessTokenHandler().execute(command);
    StorageObject outputs = command.getOutputs();
    state.setAccessToken(outputs.get("OAuthAccessToken"));
    state.setRefreshToken(outputs.get("OAuthRefreshToken"));
    // A missing or unreadable ExpiresIn is stored as -1.
    state.setExpiresIn(ConfigUtils.toInt(outputs.get("ExpiresIn"), -1));
    // Only a missing access token is checked here. Any exception thrown by the handler propagates
    // whatever failOnError says.
    if (failOnError && ConfigUtils.isEmpty(state.getAccessToken())) {
      throw new StorageException("OAuth", "The token endpoint " + state.getTokenUrl() + " returned no access token.");
    }
  }

  /** The JWT bearer grant: iss, scope, aud, iat, exp (and sub) signed RS256 with the state's key. */
  public static void prepareFlow(OAuthSettings state, RequestContext context, boolean failOnError) throws StorageException
  {
    // The private key is unlocked with the same password as the store.
    PrivateKey key = loadStore(state.getCertStoreType(), state.getCertStore(), state.getCertStorePassword(), state.getCertSubject()).getPrivateKey(state.getCertStorePassword());
    if (key == null) {
      throw new StorageException("OAuthJWT", "The certificate store OAuthJWTCert holds no private key.");
    }
    // A nonzero tick fixes the time in seconds. For example, a tick of 1000 with a validity of
    // 3600 gives iat 1000 and exp 4600.
    long now = state.getTick() != 0 ? state.getTick() : System.currentTimeMillis() / 1000;
    JSONObject claims = new JSONObject().put("iss", state.getIssuer()).put("aud", state.getAudience()).put("iat", now).put("exp", now + state.getValidity());
    if (!ConfigUtils.isEmpty(state.getScopes())) {
      claims.put("scope", state.getScopes());
    }
    if (!ConfigUtils.isEmpty(state.getSubject())) {
      claims.put("sub", state.getSubject());
    }
    String jwt = sign(new JSONObject().put("alg", "RS256").put("typ", "JWT"), claims, key);
    StringBuilder form = new StringBuilder();
    param(form, "grant_type", "urn:ietf:params:oauth:grant-type:jwt-bearer");
    param(form, "assertion", jwt);
    JSONObject answer;
    try {
      // When the post fails and failOnError is false, the method returns and leaves the settings'
      // token as it was.
      answer = post((TaskContext)context.getAttribute("connection"), state.getTokenUrl(), form.toString(), null);
    } catch (StorageException e) {
      if (failOnError) {
        throw e;
      }
      return;
    }
    // An answer without access_token sets the token to null, and one without expires_in sets the
    // lifetime to -1.
    state.setAccessToken(answer.optString("access_token", null));
    state.setExpiresIn(answer.optInt("expires_in", -1));
  }

  /** A JWT of the header and claims, signed RS256 (RFC 7515). */
  static String sign(JSONObject header, JSONObject claims, PrivateKey key) throws StorageException
  {
    // JWS compact form uses URL-safe Base64 without padding. The signature covers the ASCII bytes
    // of the header and claims joined by a dot.
    Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
    String input = b64.encodeToString(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
      + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
    try {
      Signature signer = Signature.getInstance("SHA256withRSA");
      signer.initSign(key);
      signer.update(input.getBytes(StandardCharsets.US_ASCII));
      return input + "." + b64.encodeToString(signer.sign());
    } catch (GeneralSecurityException e) {
      throw new StorageException("OAuthJWT", "The JWT could not be signed: " + ErrorUtils.getMessage(e), e);
    }
  }

  /**
   * Opens a certificate store of an OAuthJWTCertType (a *FILE type names a file; PFXBLOB is
   * Base64; other blobs are the text) and selects the certificate of the subject ("*" or empty
   * for the first).
   */
  static CertificateStore loadStore(String storeType, String store, String password, String subject) throws StorageException
  {
    int type = ConfigUtils.storeTypeCode(storeType);
    // A store type that the reader has no format for, shown by code 0, is refused before anything
    // is read.
    if (CertUtils.toReaderFormat(type) == 0) {
      throw new StorageException("OAuthJWT", "The OAuthJWTCertType " + storeType + " is not supported.");
    }
    try {
      // For a type name ending in FILE, the store string is a path. For type code 3, the string is
      // Base64, read with the MIME decoder so line breaks are allowed. For any other type, its
      // UTF-8 bytes are used.
      byte[] bytes = storeType.toUpperCase().endsWith("FILE") ? Files.readAllBytes(Paths.get(store))
        : type == 3 ? Base64.getMimeDecoder().decode(store) : store.getBytes(StandardCharsets.UTF_8);
      CertificateStore certificates = new CertificateStore();
      certificates.load(type, bytes, ConfigUtils.nullToEmpty(password));
      // An empty or null subject is looked up as "*".
      certificates.findBySubject(ConfigUtils.defaultIfEmpty(subject, "*"), null);
      return certificates;
    } catch (java.io.IOException e) {
      throw new StorageException("OAuthJWT", "The certificate store " + store + " could not be read: " + ErrorUtils.getMessage(e), e);
    } catch (RuntimeException e) {
      throw new StorageException("OAuthJWT", ErrorUtils.getMessage(e), e);
    }
  }
}
