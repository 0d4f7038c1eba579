/*
 * Obtains an OAuth access token based on the authscheme and the grant type. authenticate fills a
 * fresh property bag with client credentials and calls fetchToken, using AzureResource as the
 * scope and asking for a direct token. fetchToken either runs the AzureMSI token operation or
 * prepares the bag (prompt, client id, SAML assertion, JWT settings) and passes it to
 * AzureOAuthConfig. With oauthExchange it only runs the exchange and returns null. Otherwise it
 * returns the first OAuthAccessToken or throws. addJwtParams adds the signed-assertion parameters
 * used for certificate-based client authentication.
 */
package FenraRel;

public class OAuthAuthenticator implements TokenProvider
{
  public String fetchToken(AuthConnection connectionContext, ClientCredentialsProvider clientProvider, PropertyBag props, ConnectionConfig config, String oauthScope, boolean oauthExchange) throws StorageException
  {
    String authScheme = config.get("authscheme");

    if(ConfigUtils.equalsIgnoreCase(authScheme, "AzureMSI"))
    {
      // For AzureMSI the scope is sent as the Resource property, and no grant type or client
      // credentials are involved.
      props.set("Resource", oauthScope);
      if(oauthExchange)
        connectionContext.exchange(new MsiTokenOperation(), props);
      else
      {
        PropertyBag[] results = connectionContext.request(new MsiTokenOperation(), props);
        // An empty result array falls through to the error below.
        if(results.length > 0)
        {
          return results[0].get("OAuthAccessToken");
        }
      }

      if(oauthExchange)
        return null;
      else
      {
        throw ErrorFactory.create(new ErrorInfo.Builder()
          .message("Unable to retrieve access token.")
          .category(ErrorCategory.OAUTH).code(196612).build());
      }
    }
    else if ((ConfigUtils.equalsIgnoreCase("AzureServicePrincipal", authScheme) || ConfigUtils.equalsIgnoreCase("AzureServicePrincipalCert", authScheme)) && ConfigUtils.isNullOrEmpty(config.get(AzureOAuthConfig.AZURE_TENANT_PROPERTY)))
    {
      // Service principal schemes, with either a secret or a certificate, fail early when no
      // tenant is configured.
      throw ErrorFactory.create(new ErrorInfo.Builder().messageFormat("When connecting with {0} Authentication, the {1} must be specified!", authScheme, AzureOAuthConfig.AZURE_TENANT_PROPERTY)
        .category(ErrorCategory.OAUTH).code(196611).build());
    }
    else
    {
      // A grant type in props overrides OAuthGrantType from the configuration.
      String grantType = props.get("GrantType");
      if(ConfigUtils.isNullOrEmpty(grantType))
        grantType = config.get("OAuthGrantType");

      // Every grant type except REFRESH sends a lower-cased prompt, defaulting to select_account;
      // for example, prompt=Consent is sent as consent.
      if(!ConfigUtils.equalsIgnoreCase(grantType, "REFRESH"))
      {
        String prompt = props.get("prompt");
        if(ConfigUtils.isNullOrEmpty(prompt))
          prompt = "select_account";
        props.set("param:prompt", prompt.toLowerCase());
      }

      // CLIENT grant type requires a tenant
      if(ConfigUtils.equalsIgnoreCase(grantType, "CLIENT") && ConfigUtils.isNullOrEmpty(config.get(AzureOAuthConfig.AZURE_TENANT_PROPERTY)))
      {
        throw ErrorFactory.create(new ErrorInfo.Builder()
          .messageFormat("When using CLIENT OAuthGrantType, the {0} must be specified!", AzureOAuthConfig.AZURE_TENANT_PROPERTY)
          .category(ErrorCategory.OAUTH).code(196611).build());
      }

      AzureOAuthConfig azureConfig = new AzureOAuthConfig(oauthScope, props);
      // No grant type, or a grant type other than CLIENT, SAML_1 and password, uses the embedded
      // client id and secret. SAML_1 and password get the public client id only when neither props
      // nor config set oauthclientid. CLIENT leaves the client id untouched here.
      if(ConfigUtils.isNullOrEmpty(grantType) || (!ConfigUtils.equalsIgnoreCase(grantType, "CLIENT") && !ConfigUtils.equalsIgnoreCase(grantType, "SAML_1") && !ConfigUtils.equalsIgnoreCase(grantType, "password")))
      {
        azureConfig.clientId = clientProvider.getEmbeddedClientId();
        azureConfig.clientSecret = clientProvider.getEmbeddedClientSecret();
      }
      else
      {
        if(ConfigUtils.equalsIgnoreCase(grantType, "SAML_1") || ConfigUtils.equalsIgnoreCase(grantType, "password"))
          if(ConfigUtils.isNullOrEmpty(props.get("oauthclientid")) && ConfigUtils.isNullOrEmpty(config.get("oauthclientid")))
            props.set("oauthclientid", clientProvider.getPublicClientId());
      }

      // The first flag, when present, takes precedence over the second, and both default to false.
      azureConfig.useEmbeddedApp = ConfigUtils.parseBoolean(props.get("iscdataapp"), ConfigUtils.parseBoolean(props.get("UseCDataCallback"), false));

      if(ConfigUtils.equalsIgnoreCase(grantType, "SAML_1"))
      {
        // SAML_1 copies user and password from the configuration when props lack them, then
        // requests a WS-Trust assertion and sends it encoded as the verifier; an empty assertion
        // is an error.
        if(ConfigUtils.isNullOrEmpty(props.get("user")) && !ConfigUtils.isNullOrEmpty(config.get("user")))
          props.set("user", config.get("user"));

        if(ConfigUtils.isNullOrEmpty(props.get("password")) && !ConfigUtils.isNullOrEmpty(config.get("password")))
          props.set("password", config.get("password"));

        String assertion = WsTrustClient.requestAssertion(props, props, config.getSettings());
        if(!ConfigUtils.isNullOrEmpty(assertion))
          props.set("verifier", ConfigUtils.encodeValue(assertion));
        else
          throw ErrorFactory.create(new ErrorInfo.Builder().message("Failed to get ws-trust assertion.").category(ErrorCategory.OAUTH).code(196612).build());
      }

      // These are copied before addJwtParams runs, because in test mode it reads
      // OAuthJWTNotBeforeTime from props.
      props.set("OAuthJWTNotBeforeTime", config.get("OAuthJWTNotBeforeTime"));
      props.set("OAuthJWTIssuedAt", config.get("OAuthJWTIssuedAt"));
      props.set("OAuthJWTExpiration", config.get("OAuthJWTExpiration"));

      // JWT flow
      if(ConfigUtils.equalsIgnoreCase(authScheme, "OAUTHJWT") || ConfigUtils.equalsIgnoreCase(authScheme, "AzureServicePrincipalCert") || (ConfigUtils.containsIgnoreCase(new String[] { "AzureServicePrincipal", "AzureAd", "oauth", "auto", "AzureADOpenID" }, authScheme) && !ConfigUtils.isNullOrEmpty(config.get("oauthjwtcert"))))
      {
        // OAUTHJWT and AzureServicePrincipalCert always add JWT parameters; the other listed
        // schemes add them only when a JWT certificate is configured.
        addJwtParams(config.getSettings(), props);
      }

      if(oauthExchange)
      {
        // After the exchange this method returns null rather than a token.
        azureConfig.exchange(connectionContext, props);
      }
      else
      {
        azureConfig.configure(config);
        PropertyBag[] results = azureConfig.requestToken(connectionContext, props);
        if(results.length > 0)
        {
          return results[0].get("OAuthAccessToken");
        }
      }

      if(oauthExchange)
        return null;
      else
      {
        throw ErrorFactory.create(new ErrorInfo.Builder()
          .message("Unable to retrieve access token.")
          .category(ErrorCategory.OAUTH).code(196612).build());
      }
    }
  }

  public String authenticate(ConnectionConfig config, AuthConnection factory) throws StorageException
  {
    // The bag is filled first by the credentials provider and then by fetchToken.
    PropertyBag props = factory.createProperties();

    ClientCredentialsProvider clientProvider = new ClientCredentialsProvider();
    clientProvider.load(factory, props, config);

    return fetchToken(factory, clientProvider, props, config, config.get("AzureResource"), false);
  }

  @Override
  public void release(AuthConnection factory) throws StorageException
  {
    // nothing to do
  }

  @Override
  public String getScheme()
  {
    return "";
  }

  private static void addJwtParams(ConnectionProperties config, PropertyBag props) throws StorageException
  {
    // The issuer falls back to oauthclientid when OAuthJWTIssuer is not set; it is later used as
    // the sub claim, as jwt_issuer and as the client_id parameter.
    String issuer = ConfigUtils.coalesce(config.get("OAuthJWTIssuer"), config.get("oauthclientid"));

    String authScheme = config.get("authscheme");

    // set when an HTTP test file is used or generated
    boolean isTestMode = !ConfigUtils.isNullOrEmpty(config.get("HTTPTestFile")) || !ConfigUtils.isNullOrEmpty(config.get("GenerateHTTPTestFile"));

    props.set("jwt_signature_algorithm", "RS256");
    props.set("jwt_extraHeaderParams", "x5t");
    // The x5t header carries the thumbprint of the configured certificate.
    props.set("jwt_extraHeaderParamsValue", ClientCredentialsProvider.getCertificateThumbprint(config));

    // nbf (not before) claim
    String nbf = isTestMode ? props.get("OAuthJWTNotBeforeTime") : DateValue.now().toUnixTime() + "";
    // Extra claims are stored by index (0 nbf, 1 jti, 2 sub), and each name is paired with the
    // value at the same index. Outside test mode nbf is the current Unix time.
    props.setAt("jwt_extraClaimParams", "nbf", 0);
    props.setAt("jwt_extraClaimParamsValue", nbf, 0);

    // jti claim, fixed in test mode so that the output is repeatable
    String id = isTestMode ? "offline-test-guid" : ConfigUtils.newGuid();
    props.setAt("jwt_extraClaimParams", "jti", 1);
    props.setAt("jwt_extraClaimParamsValue", id, 1);

    // sub claim carries the issuer
    props.setAt("jwt_extraClaimParams", "sub", 2);
    props.setAt("jwt_extraClaimParamsValue", issuer, 2);

    props.set("jwt_assertion_name", "client_assertion");

    // certificate subject, or "*" when none is set
    props.set("jwt_cert_subject", ConfigUtils.coalesce(config.get("OAuthJWTSubject"), "*"));

    // the issuer is also sent as the client id
    props.set("jwt_issuer", issuer);
    props.set("param:client_id", issuer);

    props.set("param:client_assertion_type", "urn:ietf:params:oauth:client-assertion-type:jwt-bearer");

    // grant type
    String grantType = ConfigUtils.coalesce(props.get("GrantType"), config.get("oauthgranttype"));
    // A CLIENT grant or one of the listed schemes selects client_credentials, and CODE or AzureAD
    // is rejected. Any other combination sets no grant_type parameter here.
    if(ConfigUtils.equalsIgnoreCase(grantType, "CLIENT") || ConfigUtils.containsIgnoreCase(new String[] { "AzureServicePrincipal", "AzureServicePrincipalCert", "OAuthJWT" }, authScheme))
      props.set("param:grant_type", "client_credentials");
    else if(ConfigUtils.equalsIgnoreCase(grantType, "CODE") || ConfigUtils.equalsIgnoreCase(authScheme, "AzureAD"))
    {
      throw ErrorFactory.create(new ErrorInfo.Builder()
        .message("Azure AD certificate authentication is not supported for Authorization Code grant type. Set AuthScheme to AzureServicePrincipalCert to use certificate authentication with the Client Credentials grant type.")
        .category(ErrorCategory.OAUTH).code(327683).build());
    }

    // The tenant check runs after the grant type check, so a CODE grant reports the grant error
    // first.
    String tenant = config.get(AzureOAuthConfig.AZURE_TENANT_PROPERTY);
    if(ConfigUtils.isNullOrEmpty(tenant))
      throw ErrorFactory.create(new ErrorInfo.Builder()
        .message("When connecting with Azure AD Certificate Authentication, the AzureTenant must be specified!")
        .category(ErrorCategory.OAUTH).code(196611).build());

    // OAuthEndpointVersion 2.0 selects endpoint version 2, and any other value selects version 1;
    // the environment defaults to GLOBAL, and the endpoint becomes the JWT audience.
    String endpoint = AzureEndpoints.getTokenEndpoint(ConfigUtils.coalesce(config.get("AzureEnvironment"), "GLOBAL"),
      tenant, ConfigUtils.equalsIgnoreCase(props.get("OAuthEndpointVersion"), "2.0") ? 2 : 1);

    props.set("jwt_audience", endpoint);
  }
}
