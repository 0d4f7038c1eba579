package FenraRel;

import java.util.Hashtable;

/**
 * The state of one OAuth 2.0 sign-in: the endpoints and client, the grant and what it gives
 * (code, tokens, lifetime), the extra parameters of the authorization URL, PKCE (RFC 7636), and
 * for a JWT grant (RFC 7523) the key's store, issuer, subject, audience and lifetime.
 */
public class OAuthSettings
{
  /**
   * Fields start null or false, except flow, expiresIn, params and validity, which have defaults.
   */
  private String version;
  private String authorizationUrl;
  private String tokenUrl;
  private String redirectUri;
  private String flow = "code";
  private String clientId;
  private String clientSecret;
  private String grantType;
  private String code;
  private String accessToken;
  private String accessTokenSecret;
  private String refreshToken;
  private int expiresIn = -1;
  private String scope;
  /**
   * Never null: setParams puts an empty table in place of null.
   */
  private Hashtable<String, String> params = new Hashtable<String, String>();
  /**
   * Off by default; the code grant sends code_verifier only when this is on.
   */
  private boolean usePkce;
  private String challengeMethod;
  private String pkceVerifier;
  private String tokenAuthMode;
  private String authHeader;
  private String successMessage;
  private String failureMessage;
  private boolean hideRequest;
  private String certStoreType;
  private String certStore;
  private String certStorePassword;
  private String certSubject;
  private String issuer;
  private String email;
  private String subject;
  private String audience;
  private String signatureAlgorithm;
  /**
   * One hour unless set.
   */
  private int validity = 3600;
  private long tick;

  /** Takes the client, the issuer and the state from a context's parameters. */
  protected void load(RequestContext context)
  {
    // Each load overwrites the client id, secret and issuer with the context's client_id,
    // client_secret and jwt_issuer params.
    this.clientId = context.getParam("client_id");
    this.clientSecret = context.getParam("client_secret");
    this.issuer = context.getParam("jwt_issuer");
  }

  public String getVersion() { return this.version; }
  public void setVersion(String version) { this.version = version; }
  public String getAuthorizationUrl() { return this.authorizationUrl; }
  public void setAuthorizationUrl(String url) { this.authorizationUrl = url; }
  public String getTokenUrl() { return this.tokenUrl; }
  public void setTokenUrl(String url) { this.tokenUrl = url; }
  public String getRedirectUri() { return this.redirectUri; }
  public void setRedirectUri(String uri) { this.redirectUri = uri; }
  /** "code" or "implicit". */
  public String getFlow() { return this.flow; }
  public void setFlow(String flow) { this.flow = flow; }
  public String getClientId() { return this.clientId; }
  public void setClientId(String clientId) { this.clientId = clientId; }
  public String getClientSecret() { return this.clientSecret; }
  public void setClientSecret(String clientSecret) { this.clientSecret = clientSecret; }
  /** CODE, REFRESH, CLIENT or PASSWORD. */
  public String getGrantType() { return this.grantType; }
  public void setGrantType(String grantType) { this.grantType = grantType; }
  /** The authorization code (the verifier). */
  public String getCode() { return this.code; }
  /**
   * The verifier is this same field.
   */
  public void setCode(String code) { this.code = code; }
  public String getAccessToken() { return this.accessToken; }
  public void setAccessToken(String token) { this.accessToken = token; }
  public String getAccessTokenSecret() { return this.accessTokenSecret; }
  public void setAccessTokenSecret(String secret) { this.accessTokenSecret = secret; }
  public String getRefreshToken() { return this.refreshToken; }
  public void setRefreshToken(String token) { this.refreshToken = token; }
  /** Seconds the access token lives; -1 when not known. */
  public int getExpiresIn() { return this.expiresIn; }
  public void setExpiresIn(int seconds) { this.expiresIn = seconds; }
  /** The scopes of a JWT grant, space-separated. */
  public String getScopes() { return this.scope; }
  public void setScope(String scope) { this.scope = scope; }
  /** The extra parameters of the authorization URL, and the other fields of the token's answer. */
  public Hashtable<String, String> getParams() { return this.params; }
  /**
   * The table is kept as it is, not copied, so later changes made through the caller's reference
   * show here.
   */
  public void setParams(Hashtable<String, String> params) { this.params = params == null ? new Hashtable<String, String>() : params; }
  public boolean isUsePkce() { return this.usePkce; }
  public void setUsePkce(boolean usePkce) { this.usePkce = usePkce; }
  /** SHA256 (S256) or PLAIN. */
  public String getChallengeMethod() { return this.challengeMethod; }
  public void setChallengeMethod(String method) { this.challengeMethod = method; }
  public String getPkceVerifier() { return this.pkceVerifier; }
  public void setPkceVerifier(String verifier) { this.pkceVerifier = verifier; }
  /** "useBasicAuthToGetToken" sends the client in a Basic header. */
  public String getTokenAuthMode() { return this.tokenAuthMode; }
  public void setTokenAuthMode(String mode) { this.tokenAuthMode = mode; }
  /** An Authorization header given for the token request (none here: the client goes in the form or a Basic header). */
  public String getAuthHeader() { return this.authHeader; }
  /** The pages the callback shows the browser. */
  public String getSuccessMessage() { return this.successMessage; }
  public void setSuccessMessage(String message) { this.successMessage = message; }
  public String getFailureMessage() { return this.failureMessage; }
  public void setFailureMessage(String message) { this.failureMessage = message; }
  /** Keeps the token request out of the log (the transport logs no request bodies). */
  public void setHideRequest(boolean hide) { this.hideRequest = hide; }
  /** An OAuthJWTCertType name. */
  public String getCertStoreType() { return this.certStoreType; }
  public void setCertStoreType(String type) { this.certStoreType = type; }
  /** A file path or the store's text, by type. */
  public String getCertStore() { return this.certStore; }
  public void setCertStore(String store) { this.certStore = store; }
  public String getCertStorePassword() { return this.certStorePassword; }
  public void setCertStorePassword(String password) { this.certStorePassword = password; }
  public String getCertSubject() { return this.certSubject; }
  public void setCertSubject(String subject) { this.certSubject = subject; }
  public String getIssuer() { return this.issuer; }
  public void setIssuer(String issuer) { this.issuer = issuer; }
  /** The service account's email, when the key names it. */
  public String getEmail() { return this.email; }
  public void setEmail(String email) { this.email = email; }
  public String getSubject() { return this.subject; }
  public void setSubject(String subject) { this.subject = subject; }
  public String getAudience() { return this.audience; }
  public void setAudience(String audience) { this.audience = audience; }
  public String getSignatureAlgorithm() { return this.signatureAlgorithm; }
  public void setSignatureAlgorithm(String algorithm) { this.signatureAlgorithm = algorithm; }
  /** Seconds a JWT is valid. */
  public int getValidity() { return this.validity; }
  public void setValidity(int seconds) { this.validity = seconds; }
  /** A fixed issue time (seconds since 1970) for a JWT; 0 for now. */
  public long getTick() { return this.tick; }
  public void setTick(long tick) { this.tick = tick; }

  // The same members under the names the other callers use.
  public Hashtable<String, String> getExtraParameters() { return getParams(); }
  /**
   * getParameters, getExtraParameters and getParams all return the same table, so a change made
   * through one is seen by the others.
   */
  public Hashtable<String, String> getParameters() { return getParams(); }
  /**
   * Verifier and code are one field, and the access-token URL is the token URL.
   */
  public String getVerifier() { return getCode(); }
  public void setVerifier(String verifier) { setCode(verifier); }
  public String getAccessTokenUrl() { return getTokenUrl(); }
  public void setAccessTokenUrl(String url) { setTokenUrl(url); }
  public void setPkceEnabled(boolean enabled) { setUsePkce(enabled); }
  public void setCodeChallengeMethod(String method) { setChallengeMethod(method); }
  public String getCodeVerifier() { return getPkceVerifier(); }
  public void setCodeVerifier(String verifier) { setPkceVerifier(verifier); }
}
