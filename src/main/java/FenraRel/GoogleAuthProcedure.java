/*
 * Obtains an OAuth access token for Google APIs by a route chosen from the AuthScheme parameter
 * and publishes the result into the AuthContext parameters. authenticate sends the AWS and Azure
 * workload identity schemes to an exchange that posts a subject token to the STS token endpoint
 * through impersonateExchange, and every other scheme to fetchOAuthToken, which covers JWT,
 * instance metadata and authorization-code style flows. When RequestingServiceAccount is set, the
 * base token is then traded for a service account token written into the same TokenResult. The
 * context, useServiceAccount and serviceAccountEmail are instance state that authenticate sets and
 * the helpers read, so the helpers rely on running inside an authenticate call. The HTTP requests
 * made here are closed in finally blocks that ignore close errors.
 */
package FenraRel;

import java.util.Hashtable;

public class GoogleAuthProcedure extends BaseAuthProcedure implements AuthProcedure {

  // --- fields ----------------------------------------------------------
  private boolean useServiceAccount;
  /**
   * Filled from the JWT key, the metadata server or the impersonated account id, and published by
   * authenticate only when ReturnServiceAccount is true.
   */
  private String serviceAccountEmail;

  // --- methods ---------------------------------------------------------
  @Override
  public String getName() {
    return null;
  }

  /**
   * Stores context first because fetchOAuthToken and impersonateServiceAccount read this.context,
   * and reads ReturnServiceAccount before dispatching because the fetch routes consult
   * useServiceAccount. Any scheme other than the two workload identity ones falls through to
   * fetchOAuthToken.
   */
  @Override
  public void authenticate(AuthContext context) throws StorageException {

    this.context = context;

    TaskContext taskContext = (TaskContext) context.getAttribute(
        "connection");
    TokenResult tokenResult = null;
    String authScheme = context.getParam("AuthScheme");

    useServiceAccount = ConfigUtils.getBoolean(
        context.getParam("ReturnServiceAccount"), false);

    if (ConfigUtils.equalsIgnoreCase(authScheme, "AWSWorkloadIdentity")) {
      tokenResult = fetchAwsWorkloadToken(context, taskContext);
    }
    else if (ConfigUtils.equalsIgnoreCase(authScheme, "AzureWorkloadIdentity")) {
      tokenResult = fetchAzureWorkloadToken(context, taskContext);
    }
    else {
      tokenResult = fetchOAuthToken(context, taskContext, authScheme);
    }
    // Impersonation runs after the base token exists and overwrites that same TokenResult in
    // place, so the values read below are the impersonated ones.
    String requestingAccount = taskContext.getSetting("RequestingServiceAccount");
    if (!ConfigUtils.isNullOrEmpty(requestingAccount)) {
      impersonateServiceAccount(taskContext, tokenResult, requestingAccount);
    }

    String accessToken = tokenResult.getAccessToken();
    String refreshToken = tokenResult.getRefreshToken();
    int expiresIn = tokenResult.getExpiresIn();

    // Only non-empty values are published: an expiry that failed to parse is held as -1 and is not
    // written, and the empty refresh token left by impersonation is skipped.
    if (useServiceAccount && !ConfigUtils.isNullOrEmpty(serviceAccountEmail)) {
      context.setParam("service_account", serviceAccountEmail);
    }
    if (!ConfigUtils.isNullOrEmpty(accessToken)) {
      context.setParam("authtoken", accessToken);
    }
    if (!ConfigUtils.isNullOrEmpty(refreshToken)) {
      context.setParam("refresh_token", refreshToken);
    }
    if (expiresIn > 0) {
      context.setParam("expires_in", "" + expiresIn);
    }

    context.logStatus("Google authentication", null);
  }

  /**
   * Three routes: JWT bearer when oauth_use_jwt is true, the compute instance metadata server for
   * GCPInstanceAccount, otherwise an authorization flow in APP or Web mode. The instance route
   * returns early, and the final missing-token check applies only to JWT.
   */
  private TokenResult fetchOAuthToken(AuthContext context,
      TaskContext taskContext, String authScheme)
      throws StorageException {

    boolean gcpInstanceAccount = ConfigUtils
        .equalsIgnoreCase(authScheme, "GCPInstanceAccount");
    boolean oauthUsesJwt = ConfigUtils.getBoolean(
        context.getParam("oauth_use_jwt"), false);
    // PKCE applies only to the OAuthPKCE scheme and is off when grant_type is REFRESH, so
    // refreshes skip the verifier requirement below.
    boolean oauthUsesPkce = ConfigUtils.equalsIgnoreCase(authScheme,
        "OAuthPKCE") && !ConfigUtils.equalsIgnoreCase(context.getParam("grant_type"),
        "REFRESH");

    // A missing client id or secret is an error only outside the JWT and instance-account routes,
    // which are exempt.
    boolean requiresClientCreds = ConfigUtils.isNullOrEmpty(context.getParam("client_id"))
        || ConfigUtils.isNullOrEmpty(context.getParam("client_secret"));

    if (requiresClientCreds && !oauthUsesJwt && !gcpInstanceAccount) {
      throw ExceptionFactory.create(ErrorBuilder.of(
          "Both the OAuth Client Id and Client Secret must be specified.")
          .category(ErrorCategory.OAUTH)
          .code(196610)
          .build());
    }

    if (ConfigUtils.isDebug()) {
      ConfigUtils.validateParams(context, null);
    }

    // Built from the inherited context field, which authenticate set to this same context.
    TokenResult tokenResult = TokenResult.create(this.context);
    tokenResult.setVersion("2.0");
    tokenResult.setSuccessMessage("Google Authorization Successful!");
    tokenResult.setFailureMessage("Google Authorization Failed!");

    // Request hiding defaults to on when the parameter is absent.
    if (ConfigUtils.getBoolean(context.getParam("hiderequestfromlogfile"), true)) {
      tokenResult.setHideRequest(true);
    }

    if (oauthUsesJwt) {
      // Validity falls back to 3600 when jwt_validity_time yields no value.
      tokenResult.setValidity(ConfigUtils.getIntOrDefault(
          context.getParam("jwt_validity_time"),
          3600));
      tokenResult.setCertStorePassword(context.getParam(
          "jwt_cert_store_password"));
      tokenResult.setCertSubject(context.getParam("jwt_cert_subject"));
      tokenResult.setSubject(context.getParam("jwt_subject"));
      // Token URL and audience each default to the public token endpoint unless the private
      // endpoint or OAuthJWTAudience setting overrides them.
      if (ConfigUtils.isNullOrEmpty(taskContext.getSetting("PrivateEndpointNameAccessTokenUrl"))) {
        tokenResult.setTokenUrl("https://www.googleapis.com/oauth2/v3/token");
      }
      else {
        tokenResult.setTokenUrl(taskContext.getSetting("PrivateEndpointNameAccessTokenUrl"));
      }
      if (ConfigUtils.isNullOrEmpty(taskContext.getSetting("OAuthJWTAudience"))) {
        tokenResult.setAudience("https://www.googleapis.com/oauth2/v3/token");
      }
      else {
        tokenResult.setAudience(taskContext.getSetting("OAuthJWTAudience"));
      }
      tokenResult.setSignatureAlgorithm("RSA-SHA256");

      // Test setting handed to the token as its tick; 0 when unset.
      int tick = taskContext.getIntSetting("OfflineTestJWTTick", 0);
      tokenResult.setTick((long) tick);

      // Scope comes from the parameter, else the setting; a pending impersonation replaces both
      // with the cloud-platform scope, since this token is later sent as the Bearer of the
      // impersonation call.
      String scopes = context.getParam("scope");
      if (ConfigUtils.isNullOrEmpty(scopes)) {
        scopes = taskContext.getSetting("scope");
      }
      String requestingAccount = taskContext.getSetting("RequestingServiceAccount");
      if (!ConfigUtils.isNullOrEmpty(requestingAccount)) {
        scopes = "https://www.googleapis.com/auth/cloud-platform";
      }
      if (!ConfigUtils.isNullOrEmpty(scopes)) {
        tokenResult.setScope(scopes);
      }

      // With use_google_json_key, the jwt_cert_store value goes to JsonKeyLoader, read as a PEM
      // key blob when the store type is PEMKEY_BLOB; otherwise store type and store are set on the
      // token directly.
      if (ConfigUtils.getBoolean(context.getParam("use_google_json_key"), false)) {
        boolean usePemKey = ConfigUtils.equalsIgnoreCase(context.getParam("jwt_cert_store_type"),
            "PEMKEY_BLOB");
        JsonKeyLoader jsonKeyLoader = new JsonKeyLoader(tokenResult,
            context.getParam("jwt_cert_store"), usePemKey);
        jsonKeyLoader.load();
      }
      else {
        tokenResult.setCertStoreType(context.getParam("jwt_cert_store_type"));
        tokenResult.setCertStore(context.getParam("jwt_cert_store"));
      }

      // Read only after the key source has been applied to tokenResult.
      if (useServiceAccount) {
        serviceAccountEmail = tokenResult.getEmail();
      }

      AuthFlow.prepareFlow(tokenResult, context, true);
    }
    else {
      // The metadata server returns the token directly, so no flow runs and the method returns
      // here; a missing expires_in becomes -1.
      if (gcpInstanceAccount) {
        JsonResponse instanceResponse = sendJsonRequest(context,
            "http://metadata.google.internal/computeMetadata/"
                + "v1/instance/service-accounts/default/token", true,
            "GET");
        instanceResponse.selectPath("/json/access_token");
        String accessToken = ConfigUtils.getJsonString(
            instanceResponse.getSelected(), true);
        instanceResponse.selectPath("/json/expires_in");
        String expiresText = ConfigUtils.getJsonString(
            instanceResponse.getSelected(), true);
        tokenResult.setAccessToken(accessToken);
        tokenResult.setExpiresIn(ConfigUtils.getIntOrDefault(expiresText, -1));
        // The response string of the email request is taken as the email as is, without JSON
        // parsing; the request is closed even when sending fails.
        if (useServiceAccount) {
          HttpRequest request = buildMetadataRequest(context,
              "http://metadata.google.internal/computeMetadata/"
                  + "v1/instance/service-accounts/default/email", true);
          try {
            HttpTransport transport = new HttpTransport();
            serviceAccountEmail = transport.send(request);
          }
          finally {
            try {
              request.close();
            }
            catch (Exception e) {
              // ignore
            }
          }
        }
        return tokenResult;
      }

      if (ConfigUtils.isNullOrEmpty(taskContext.getSetting("PrivateEndpointNameAccessTokenUrl"))) {
        tokenResult.setTokenUrl("https://oauth2.googleapis.com/token");
      }
      else {
        tokenResult.setTokenUrl(taskContext.getSetting("PrivateEndpointNameAccessTokenUrl"));
      }

      // Uppercased so APP matches in any case; every other value, including the default Web, takes
      // the code and refresh branch.
      String authMode = ConfigUtils.getStringOrDefault(
          context.getParam("authmode"), "Web").toUpperCase();
      // A PKCEVerifier parameter is copied when present; APP mode runs the flow without requiring
      // one, while the other branch throws if it is missing.
      if (oauthUsesPkce) {
        tokenResult.setUsePkce(true);
        tokenResult.setChallengeMethod("SHA256");
        String pkceVerifier = context.getParam("PKCEVerifier");
        if (!ConfigUtils.isNullOrEmpty(pkceVerifier)) {
          tokenResult.setPkceVerifier(pkceVerifier);
        }
      }
      // APP mode falls back to a loopback callback address when callback_url is empty.
      if (authMode.equals("APP")) {
        OAuth2RequestHandler.applyAuthParams(tokenResult, context);
        String callbackUrl = context.getParam("callback_url");
        if (ConfigUtils.isNullOrEmpty(callbackUrl)) {
          callbackUrl = "http://127.0.0.1/";
        }
        tokenResult.setRedirectUri(callbackUrl);
        AuthFlow.runFlow(tokenResult, context, true, 1);
      }
      else {
        // Code, refresh token and redirect URI are taken as given from the parameters.
        tokenResult.setCode(context.getParam("code"));
        tokenResult.setRefreshToken(context.getParam("refreshToken"));
        tokenResult.setRedirectUri(context.getParam("redirect_uri"));
        if (oauthUsesPkce) {
          if (ConfigUtils.isNullOrEmpty(tokenResult.getPkceVerifier())) {
            throw ExceptionFactory.create(ErrorBuilder.of(
                "A PKCEVerifier is required when calling the "
                    + "GetOAuthAccessToken procedure with the OAuthPKCE AuthScheme.")
                .category(ErrorCategory.OAUTH)
                .build());
          }
        }
        AuthFlow.runFlow(tokenResult, context, true, 0);
      }
    }
    // Only the JWT route is checked for an empty access token here; the other flows are not.
    if (ConfigUtils.isNullOrEmpty(tokenResult.getAccessToken())
        && oauthUsesJwt) {
      throw ExceptionFactory.create(ErrorBuilder.ofFormatted(
          "No access token received. Check that your scopes correct "
              + "and space-separated. Current scopes: '{0}'",
          new Object[]{tokenResult.getScopes()})
          .category(ErrorCategory.OAUTH)
          .code(196612)
          .build());
    }
    return tokenResult;
  }

  // --------------------------------------------------------------------
  // AWS Workload Identity Federation: token exchange

  private TokenResult fetchAwsWorkloadToken(AuthContext context,
      TaskContext taskContext) throws StorageException {

    // Builds the subject token for an AWS-to-Google exchange as JSON describing a signed STS
    // GetCallerIdentity request. The audience names the workload identity provider; missing
    // project, pool or provider ids become empty path segments rather than errors, while the
    // config property itself is required.
    String workloadProjNumber = PropertyParser.getProperty(taskContext,
        "WorkloadProjectId");
    String workloadPoolId = PropertyParser.getProperty(taskContext,
        "WorkloadPoolId");
    String workloadProviderId = PropertyParser.getProperty(taskContext,
        "WorkloadProviderId");
    PropertyParser.requireProperty((PropertySource) taskContext, "AWSWorkloadIdentityConfig");

    String workloadAudience = ConfigUtils.formatMessage(
        "//iam.googleapis.com/projects/{0}/locations/global/"
            + "workloadIdentityPools/{1}/providers/{2}",
        new String[]{
            ConfigUtils.nullToEmpty(workloadProjNumber),
            ConfigUtils.nullToEmpty(workloadPoolId),
            ConfigUtils.nullToEmpty(workloadProviderId)});

    StorageObject autoCred = context.getStorageObject();
    ParsedCredentialConfig config = null;
    try {
      config = new ParsedCredentialConfig(taskContext, "AWSWorkloadIdentityConfig");
    }
    catch (Exception e) {
      throw ExceptionFactory.wrap(e, new ErrorInfo.Builder()
          .withMessage("Could not parse AWSWorkloadIdentityConfig: " + ConfigUtils.exceptionDetails(e))
          .build());
    }

    // When the config holds credentials, the original credentials are applied first with
    // UseOriginalCredentials true; the flag is then set false and the config applied again before
    // signing.
    if (AwsCredentialUtils.hasCredentials(config)) {
      autoCred.setValue("UseOriginalCredentials", "true");
      AwsCredentialUtils.applyCredentials(autoCred, config);
      AwsCredentialUtils.applyOriginalCredentials(context, taskContext, autoCred, false);
    }

    autoCred.setValue("UseOriginalCredentials", "false");
    AwsCredentialUtils.applyCredentials(autoCred, config);

    // A fixed test timestamp, parsed to UTC, replaces the clock so the signature can be
    // reproduced.
    String timestamp = taskContext.getSetting("OfflineTestAWSSignatureTimestamp");
    DateValue now = !ConfigUtils.isNullOrEmpty(timestamp)
        ? DateValue.parse(timestamp).toUtc()
        : DateValue.now();

    Hashtable<String, String> headers = new Hashtable<String, String>();
    // Region falls back to us-east-1 when the credentials give none; the STS URL and its host are
    // derived from it.
    String region = ConfigUtils.getStringOrDefault(
        AwsEndpoints.getRegion(autoCred), "us-east-1");
    String stsUrl = AwsEndpoints.getStsUrl(autoCred, region);
    String host = null;
    try {
      host = new UrlParser(stsUrl).getHost();
    }
    catch (Exception e) {
      throw ExceptionFactory.wrap(e, new ErrorInfo.Builder()
          .withMessage("Could not determine host of STS URL [" + stsUrl + "]: "
              + ConfigUtils.exceptionDetails(e))
          .build());
    }

    // These headers, plus the security token when present, are passed to AwsSigner.sign, so they
    // must be in the table before signing; Authorization is added only afterwards.
    headers.put("host", host);
    headers.put("x-amz-date", now.format("yyyyMMdd'T'HHmmssZ"));
    headers.put("x-goog-cloud-target-resource", workloadAudience);

    String securityToken = autoCred.getValue("SecurityToken");
    if (!ConfigUtils.isNullOrEmpty(securityToken)) {
      headers.put("x-amz-security-token", securityToken);
    }

    // Signs a POST with an empty body to the GetCallerIdentity action at the STS URL.
    String url = stsUrl + "?Action=GetCallerIdentity&Version=2011-06-15";
    String authHeader = AwsSigner.sign("sts",
        autoCred.getValue("AccessKey"),
        autoCred.getValue("SecretKey"),
        now,
        region,
        "POST",
        url,
        "",
        headers);
    headers.put("Authorization", authHeader);
    if (headers.containsKey("x-amz-security-token")) {
      headers.put("x-amz-security-token", ConfigUtils.nullToEmpty(securityToken));
    }

    // Build subject token JSON for GCP workload identity federation
    JsonBuilder builder = new JsonBuilder();
    builder.setRooted(false);
    builder.put("/json/url", url, JsonOptions.DEFAULT);
    builder.put("/json/method", "POST", JsonOptions.DEFAULT);
    // Headers go into the JSON array sorted by key, each as a key/value pair, after the url and
    // method.
    String[] keys = ConfigUtils.sortedKeys(headers);
    for (int i = 0; i < keys.length; i++) {
      builder.put("/json/headers[" + i + "]/key", keys[i], JsonOptions.DEFAULT);
      builder.put("/json/headers[" + i + "]/value",
          headers.get(keys[i]), JsonOptions.DEFAULT);
    }

    String subjectToken = builder.toString();

    // The subject token is the JSON text itself, typed as an AWS signed request.
    return impersonateExchange(context, taskContext, workloadAudience, subjectToken,
        "urn:ietf:params:aws:token-type:aws4_request");
  }

  // --------------------------------------------------------------------
  // Azure Workload Identity Federation: token exchange

  private TokenResult fetchAzureWorkloadToken(AuthContext context,
      TaskContext taskContext) throws StorageException {

    // Gets an Azure token whose scope is the Google provider audience plus /.default and uses it
    // as a JWT subject token in the same STS exchange as the AWS route.
    String workloadProjNumber = PropertyParser.getProperty(taskContext,
        "WorkloadProjectId");
    String workloadPoolId = PropertyParser.getProperty(taskContext,
        "WorkloadPoolId");
    String workloadProviderId = PropertyParser.getProperty(taskContext,
        "WorkloadProviderId");
    PropertyParser.requireProperty((PropertySource) taskContext, "AzureWorkloadIdentityConfig");

    String workloadAudience = ConfigUtils.formatMessage(
        "//iam.googleapis.com/projects/{0}/locations/global/"
            + "workloadIdentityPools/{1}/providers/{2}",
        new String[]{
            ConfigUtils.nullToEmpty(workloadProjNumber),
            ConfigUtils.nullToEmpty(workloadPoolId),
            ConfigUtils.nullToEmpty(workloadProviderId)});

    CredentialConfig config = null;
    try {
      config = new ParsedCredentialConfig(taskContext, "AzureWorkloadIdentityConfig");
    }
    catch (Exception e) {
      throw ExceptionFactory.wrap(e, new ErrorInfo.Builder()
          .withMessage("Could not parse AzureWorkloadIdentityConfig: " + ConfigUtils.exceptionDetails(e))
          .build());
    }
    config.setValue("Scope", workloadAudience + "/.default");
    OAuthAuthenticator authenticator = new OAuthAuthenticator();
    String subjectToken = authenticator.authenticate(config, context);
    config.setValue("Scope", "https://www.googleapis.com/auth/cloud-platform");
    return impersonateExchange(context, taskContext, workloadAudience, subjectToken,
        "urn:ietf:params:oauth:token-type:jwt");
  }

  // --------------------------------------------------------------------
  // STS token exchange (workload identity federation)

  private TokenResult impersonateExchange(AuthContext context,
      TaskContext taskContext,
      String audience,
      String subjectToken,
      String subjectTokenType)
      throws StorageException {

    // A fresh TokenResult rather than one from TokenResult.create, so it carries only an access
    // token and expiry and never a refresh token.
    TokenResult tokenResult = new TokenResult();

    // PrivateEndpointNameSts replaces the default base, with /v1/token appended to it.
    String fullStsUrl = "https://sts.googleapis.com/v1/token";
    if (!ConfigUtils.isNullOrEmpty(taskContext.getSetting("PrivateEndpointNameSts"))) {
      String stsBaseUrl = taskContext.getSetting("PrivateEndpointNameSts");
      fullStsUrl = stsBaseUrl + "/v1/token";
    }
    StringBuilder urlBuilder = new StringBuilder(fullStsUrl);
    String scopes = null;
    // A pending impersonation forces the cloud-platform scope on the exchanged token; otherwise
    // the setting wins over the parameter, the reverse of the JWT route.
    String requestingAccount = taskContext.getSetting("RequestingServiceAccount");
    if (!ConfigUtils.isNullOrEmpty(requestingAccount)) {
      scopes = "https://www.googleapis.com/auth/cloud-platform";
    }
    else {
      scopes = taskContext.getSetting("scope");
      if (ConfigUtils.isNullOrEmpty(scopes)) {
        scopes = context.getParam("scope");
      }
    }
    // Each exchange value goes in the query string URL-encoded.
    urlBuilder.append("?audience=").append(ConfigUtils.urlEncode(ConfigUtils.nullToEmpty(audience)))
        .append("&grant_type=").append(ConfigUtils.urlEncode("urn:ietf:params:oauth:grant-type:token-exchange"))
        .append("&requested_token_type=").append(ConfigUtils.urlEncode("urn:ietf:params:oauth:token-type:access_token"))
        .append("&subject_token_type=").append(ConfigUtils.urlEncode(ConfigUtils.nullToEmpty(subjectTokenType)))
        .append("&scope=").append(ConfigUtils.urlEncode(ConfigUtils.nullToEmpty(scopes)))
        .append("&subject_token=").append(ConfigUtils.urlEncode(ConfigUtils.nullToEmpty(subjectToken)));

    // Every exchange value travels in the query string of a POST with no body set; a missing
    // expires_in becomes -1.
    JsonResponse response = sendJsonRequest(context, urlBuilder.toString(),
        false, "POST");

    response.selectPath("/json/access_token");
    String stsAccessToken = ConfigUtils.getJsonString(response.getSelected(), true);
    response.selectPath("/json/expires_in");
    String expiresText = ConfigUtils.getJsonString(response.getSelected(), true);
    tokenResult.setAccessToken(stsAccessToken);
    tokenResult.setExpiresIn(ConfigUtils.getIntOrDefault(expiresText, -1));

    return tokenResult;
  }

  /**
   * Trades the base access token, sent as Bearer, for a token of serviceAccountId through the IAM
   * credentials generateAccessToken call. Mutates tokenResult in place with the new access token,
   * an empty refresh token and an expiry derived from expireTime, which is also stored as a
   * context parameter. Reads this.context, so authenticate must have set it.
   */
  private void impersonateServiceAccount(TaskContext taskContext,
      TokenResult tokenResult, String serviceAccountId)
      throws StorageException {

    if (useServiceAccount) {
      this.serviceAccountEmail = serviceAccountId;
    }

    // Scopes and delegates are both space-separated lists; each delegate id is prefixed to form a
    // full service account resource name in the JSON body.
    String[] scopes = ConfigUtils.split(context.getParam("scope"), " ");
    JsonBuilder builder = new JsonBuilder();
    String delegateServiceAccounts = taskContext.getSetting("DelegatedServiceAccounts");
    if (!ConfigUtils.isNullOrEmpty(delegateServiceAccounts)) {
      String[] delegates = ConfigUtils.split(delegateServiceAccounts, " ");
      for (int i = 0; i < delegates.length; i++) {
        builder.put("/root/delegates[" + i + "]",
            "projects/-/serviceAccounts/" + delegates[i],
            JsonOptions.DEFAULT);
      }
    }
    for (int i = 0; i < scopes.length; i++) {
      builder.put("/root/scope[" + i + "]", scopes[i], JsonOptions.DEFAULT);
    }

    StorageRequest request = new StorageRequest(context.getBaseUrl(),
        PropertyParser.getProxy(context));
    request.setUrl("https://iamcredentials.googleapis.com" +
        "/v1/projects/-/serviceAccounts/" +
        ConfigUtils.nullToEmpty(serviceAccountId) +
        ":generateAccessToken");
    request.setContentType("application/json");
    request.setAccept("application/json");
    request.setJsonResponse(true);
    request.setResponseFields("accessToken");
    request.setAuthorization("Bearer " + tokenResult.getAccessToken());

    HttpRequest httpRequest = new HttpRequest(request, true);
    httpRequest.setBody(builder.toString());
    JsonResponse response = requestJson(httpRequest, "POST");

    response.selectPath("/json/accessToken");
    String accessToken = ConfigUtils.getJsonString(response.getSelected(), true);

    response.selectPath("/json/expireTime");
    String expireTime = ConfigUtils.getJsonString(response.getSelected(), true);
    // Seconds between the returned expireTime, taken in UTC, and now, later narrowed to int for
    // the expiry.
    long ttl = (DateValue.parse(expireTime).toUtc().secondsBetween(
        DateValue.now(), 3));

    tokenResult.setAccessToken(accessToken);
    tokenResult.setRefreshToken("");
    tokenResult.setExpiresIn((int) ttl);
    context.setParam("expireTime", expireTime);

  }

  /**
   * Builds the request with buildMetadataRequest and sends it through requestJson with the given
   * HTTP method.
   */
  private JsonResponse sendJsonRequest(AuthContext context,
      String url, boolean useMetadataResolver, String httpMethod)
      throws StorageException {

    return requestJson(buildMetadataRequest(context, url, useMetadataResolver),
        httpMethod);
  }

  /**
   * Used for every token endpoint, not only the metadata server; the Metadata-Flavor header is
   * added only when useMetadataResolver is true.
   */
  private HttpRequest buildMetadataRequest(AuthContext context,
      String url, boolean useMetadataResolver)
      throws StorageException {

    StorageRequest request = new StorageRequest(context.getBaseUrl(),
        PropertyParser.getProxy(context));
    request.setUrl(url);
    request.setContentType("application/json");
    request.setAccept("application/json");
    request.setJsonResponse(true);
    request.setResponseFields("access_token,refresh_token");
    if (useMetadataResolver) {
      request.addHeader("Metadata-Flavor", "Google");
    }

    return new HttpRequest(request, true);
  }

  /**
   * Wraps the response text in a JsonResponse marked successful and parses it; the request is
   * closed whether or not sending succeeded, and close failures are ignored so they cannot replace
   * the result or the original exception.
   */
  private JsonResponse requestJson(HttpRequest request, String httpMethod)
      throws StorageException {

    try {
      HttpTransport transport = new HttpTransport();
      String responseText = transport.sendForPath(request, httpMethod);

      JsonResponse response = new JsonResponse();
      response.setSuccess(true);
      response.setText(responseText);
      response.parse();

      return response;
    }
    finally {
      try {
        request.close();
      }
      catch (Exception e) {
        // ignore
      }
    }
  }
}
