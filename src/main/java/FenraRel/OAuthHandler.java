package FenraRel;

import java.util.Enumeration;

import org.json.JSONObject;

/**
 * An OAuth 2.0 client of a token endpoint, as the Azure sign-in configures it: initialize reads
 * the client and grant, applyAuthParams sets the request's "param:" values, validateCredentials
 * checks what the grant needs; requestToken then POSTs the grant (with a signed client assertion
 * when the props ask for one) and answers OAuthAccessToken, OAuthRefreshToken and ExpiresIn.
 */
public class OAuthHandler
{
  protected String oauthVersion;
  protected String authorizationUrl;
  protected String tokenUrl;
  protected String refreshTokenUrl;
  protected String grantType;
  protected String accessToken;
  protected PropertySource propertySource;
  public String clientId;
  public String clientSecret;
  /** Whether the driver's own app (and its callback) is used for a code grant. */
  public boolean useEmbeddedApp;

  /** The settings the client reads before the connection's own. */
  public void configure(ConnectionConfig config)
  {
    // Used in initialize as the fallback for the client id and secret.
    this.propertySource = config;
  }

  protected void initialize(RequestContext context, StorageObject config) throws StorageException
  {
    // A client id set earlier is kept; otherwise the props' oauthclientid is used, then the
    // configured OAuthClientId.
    if (ConfigUtils.isEmpty(this.clientId)) {
      this.clientId = ConfigUtils.coalesce(config.get("oauthclientid"), this.propertySource == null ? null : this.propertySource.get("OAuthClientId"));
    }
    if (ConfigUtils.isEmpty(this.clientSecret)) {
      this.clientSecret = ConfigUtils.coalesce(config.get("oauthclientsecret"), this.propertySource == null ? null : this.propertySource.get("OAuthClientSecret"));
    }
    // Always replaced, and null when the props have none.
    this.accessToken = config.get("OAuthAccessToken");
  }

  /** The base client adds no parameters of its own. */
  protected void applyAuthParams(RequestContext context, StorageObject config) throws StorageException
  {
  }

  protected void validateCredentials() throws StorageException
  {
    if (ConfigUtils.isEmpty(this.clientId)) {
      throw Errors.configError("The OAuthClientId value must be specified.");
    }
  }

  public PropertyBag[] requestToken(AuthConnection context, PropertyBag props) throws StorageException
  {
    initialize(context, props);
    applyAuthParams(context, props);
    validateCredentials();
    // No grant type means CODE, compared upper-case.
    String grant = ConfigUtils.defaultIfEmpty(this.grantType, "CODE").toUpperCase();
    StringBuilder form = new StringBuilder();
    if (grant.equals("CLIENT")) {
      OAuthClient.param(form, "grant_type", "client_credentials");
    } else if (grant.equals("REFRESH")) {
      OAuthClient.param(form, "grant_type", "refresh_token");
      OAuthClient.param(form, "refresh_token", props.get("OAuthRefreshToken"));
    } else if (grant.equals("PASSWORD")) {
      OAuthClient.param(form, "grant_type", "password");
      OAuthClient.param(form, "username", props.get("user"));
      OAuthClient.param(form, "password", props.get("password"));
    } else {
      OAuthClient.param(form, "grant_type", "authorization_code");
      OAuthClient.param(form, "code", props.get("verifier"));
    }
    // When the props give param:client_id, the loop below sends it instead.
    if (ConfigUtils.isEmpty(props.get("param:client_id"))) {
      OAuthClient.param(form, "client_id", this.clientId);
    }
    // When jwt_assertion_name is set, a signed assertion goes under that name in place of the
    // secret.
    if (!ConfigUtils.isEmpty(props.get("jwt_assertion_name"))) {
      OAuthClient.param(form, props.get("jwt_assertion_name"), clientAssertion(props));
    } else {
      OAuthClient.param(form, "client_secret", this.clientSecret);
    }
    for (Enumeration<String> e = props.keys(); e.hasMoreElements();) {
      String name = e.nextElement();
      // param: props go into the form without the prefix, matched case-blind; param:grant_type is
      // skipped, so the grant chosen above stands.
      if (name.regionMatches(true, 0, "param:", 0, 6) && !name.equalsIgnoreCase("param:grant_type")) {
        OAuthClient.param(form, name.substring(6), props.get(name));
      }
    }
    // A refresh goes to the refresh URL when one is set, otherwise to the token URL.
    JSONObject answer = OAuthClient.post((TaskContext)context.getAttribute("connection"),
      grant.equals("REFRESH") ? ConfigUtils.defaultIfEmpty(this.refreshTokenUrl, this.tokenUrl) : this.tokenUrl, form.toString(), null);
    PropertyBag result = new PropertyBag();
    result.set("OAuthAccessToken", answer.optString("access_token", null));
    result.set("OAuthRefreshToken", answer.optString("refresh_token", null));
    // expires_in is kept as text, and is null when absent.
    result.set("ExpiresIn", answer.has("expires_in") ? String.valueOf(answer.get("expires_in")) : null);
    return new PropertyBag[] { result };
  }

  /** Gets the token and puts it into props as OAuthAccessToken. */
  public void exchange(AuthConnection context, PropertyBag props) throws StorageException
  {
    // Only the access token is copied into props; the refresh token and lifetime are not.
    props.set("OAuthAccessToken", requestToken(context, props)[0].get("OAuthAccessToken"));
  }

  /**
   * The client assertion (RFC 7523 2.2): a JWT with the props' jwt_audience, jwt_issuer, the
   * extra claims and header parameters, signed RS256 with the OAuthJWTCert key of the settings.
   */
  private String clientAssertion(PropertyBag props) throws StorageException
  {
    JSONObject header = new JSONObject().put("alg", "RS256").put("typ", "JWT");
    if (!ConfigUtils.isEmpty(props.get("jwt_extraHeaderParams"))) {
      header.put(props.get("jwt_extraHeaderParams"), props.get("jwt_extraHeaderParamsValue"));
    }
    // Issued now and valid for 3600 seconds.
    long now = System.currentTimeMillis() / 1000;
    JSONObject claims = new JSONObject().put("aud", props.get("jwt_audience")).put("iss", props.get("jwt_issuer")).put("iat", now).put("exp", now + 3600);
    // Extra claims are read as #0, #1, and so on, stopping at the first missing name.
    for (int i = 0; props.get("jwt_extraClaimParams#" + i) != null; i++) {
      String value = props.get("jwt_extraClaimParamsValue#" + i);
      // All-digit values become JSON numbers ("300" gives 300); anything else stays a string.
      claims.put(props.get("jwt_extraClaimParams#" + i), value != null && value.matches("\\d+") ? Long.valueOf(value) : value);
    }
    PropertySource settings = this.propertySource;
    // The same password opens the store and unlocks its private key.
    return AuthFlow.sign(header, claims, AuthFlow.loadStore(settings.get("OAuthJWTCertType"), settings.get("OAuthJWTCert"),
      settings.get("OAuthJWTCertPassword"), props.get("jwt_cert_subject")).getPrivateKey(settings.get("OAuthJWTCertPassword")));
  }
}
