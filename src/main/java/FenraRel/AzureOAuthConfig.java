/*
 * Builds the Azure AD or ADFS OAuth endpoint URLs and request parameters that the inherited OAuth
 * handler then uses. The constructor fills the URL tables for the chosen Azure environment,
 * resolves endpoints against the default "common" tenant, and picks either a v2.0 scope or a v1
 * resource. initialize then reads connection properties to settle the tenant and any ADFS host,
 * re-resolves the endpoints, and hands off to the base class. applyAuthParams writes resource or
 * scope parameters and derives the grant type from the auth scheme, and validateCredentials checks
 * the client id and secret only when no access token is present.
 */
package FenraRel;

public class AzureOAuthConfig extends OAuthHandler
{
    /**
     * Each URL table is indexed the same way by resolveEndpoints: 0 for the v1 endpoint, 1 for
     * v2.0 and 2 for an ADFS host, with "{0}" replaced by the tenant or host; the constructor
     * replaces these initial tables with ones built for the configured environment.
     */
    public String[] authorizeUrls =
    {
        "https://login.microsoftonline.com/{0}/oauth2/authorize",
        "https://login.microsoftonline.com/{0}/oauth2/v2.0/authorize",
        "{0}/adfs/oauth2/authorize"
    };

    public String[] tokenUrls =
    {
        "https://login.microsoftonline.com/{0}/oauth2/token",
        "https://login.microsoftonline.com/{0}/oauth2/v2.0/token",
        "{0}/adfs/oauth2/token"
    };

    public String[] fallbackTokenUrls =
    {
        "https://login.microsoftonline.com/{0}/oauth2/token",
        "https://login.microsoftonline.com/{0}/oauth2/v2.0/token",
        "{0}/adfs/oauth2/token"
    };

    public String[] adminConsentUrls =
    {
        "https://login.microsoftonline.com/{0}/adminconsent",
        "https://login.microsoftonline.com/{0}/v2.0/adminconsent"
    };

    public static String ADFS_SERVER_PROPERTY              = "ADFSServer";
    public static String API_VERSION_PROPERTY              = "ApiVersion";
    public static String INCLUDE_NAV_PROPERTIES_PROPERTY   = "IncludeNavigationProperties";
    public static String AZURE_TENANT_PROPERTY             = "AzureTenant";
    public static String TENANT_PROPERTY                   = "Tenant";
    public static String USE_DEPRECATED_TENANT_PROPERTY    = "UseDeprecatedTenant";
    public static String LOCALHOST_REDIRECT_URL          = "http://localhost:33333";

    public String     host  = null;
    public String     resource = null;
    /**
     * Stays "common" unless initialize finds a non-empty Tenant or AzureTenant value; a client
     * credential grant refuses to run with this value.
     */
    public String     tenant = "common";
    public String     scope  = null;

    private String    oauthEndpointVersion;
    private String    authScheme;
    private boolean   adminConsent = false;

    public AzureOAuthConfig(String endpoint, StorageObject config)
        throws StorageException
    {
        oauthEndpointVersion  = config.get("oauthendpointversion");
        oauthVersion          = "2.0";

        // An empty or missing AzureEnvironment setting falls back to GLOBAL, so the tables below
        // are always built for some environment.
        String azureEnv = ConfigUtils.defaultIfEmpty(
            config.get("AzureEnvironment"), "GLOBAL");

        // Each config fills its own tables with the URLs of its environment.
        authorizeUrls = new String[]
        {
            AzureEndpoints.authorizeUrl(azureEnv, "{0}", 1),
            AzureEndpoints.authorizeUrl(azureEnv, "{0}", 2),
            "{0}/adfs/oauth2/authorize"
        };

        tokenUrls = new String[]
        {
            AzureEndpoints.tokenUrl(azureEnv, "{0}", 1),
            AzureEndpoints.tokenUrl(azureEnv, "{0}", 2),
            "{0}/adfs/oauth2/token"
        };

        fallbackTokenUrls = new String[]
        {
            AzureEndpoints.tokenUrl(azureEnv, "{0}", 1),
            AzureEndpoints.tokenUrl(azureEnv, "{0}", 2),
            "{0}/adfs/oauth2/token"
        };

        adminConsentUrls = new String[]
        {
            AzureEndpoints.adminConsentUrl(azureEnv, "{0}", 1),
            AzureEndpoints.adminConsentUrl(azureEnv, "{0}", 2)
        };

        // Runs with the default tenant and no host, so usable URLs exist even before initialize
        // supplies the real tenant.
        resolveEndpoints();
        applyErrorPaths(config);

        // A v2.0 endpoint sends a scope taken from config, while any other version sends the
        // endpoint argument as the v1 resource; applyAuthParams sends the resource in preference
        // to the scope.
        if (ConfigUtils.equalsIgnoreCase(
            oauthEndpointVersion, "2.0"))
        {
            scope = config.get(
                "scope");
        }
        else
        {
            this.resource = endpoint;
        }
    }

    /**
     * setDefault is used so that error paths already present in config are kept; these point at
     * the error_description and error_codes fields of the JSON error body.
     */
    public static void applyErrorPaths(StorageObject config)
        throws StorageException
    {
        config.setDefault(
            "errormessagepath",
            "/json/error_description");

        config.setDefault(
            "errorcodepath",
            "/json/error_codes");
    }

    /**
     * Tenant and host must be settled here before resolveEndpoints and super.initialize run,
     * because the base handler uses the URLs that resolveEndpoints writes.
     */
    @Override
    protected void initialize(RequestContext ctx, StorageObject config)
        throws StorageException
    {
        ConnectionInfo connection = (ConnectionInfo)ctx.get("connection");
        // A property source supplied beforehand wins; otherwise the connection stored under
        // "connection" in the context supplies the properties.
        PropertySource properties     = propertySource == null ?
            new ConnectionPropertySource(connection) : propertySource;

        authScheme = properties.get(
            "authscheme");

        if (!ConfigUtils.isEmpty(properties.get("AzureADResource")))
        {
            resource = properties.get("AzureADResource");
        }

        // UseDeprecatedTenant defaults to true, so the plain Tenant setting is honoured unless it
        // is explicitly switched off.
        boolean useDeprecated = ConfigUtils.toBoolean(
            config.get(USE_DEPRECATED_TENANT_PROPERTY), true);

        // Precedence is Tenant from properties, Tenant from config, then AzureTenant from
        // properties and AzureTenant from config; the first non-empty one wins, and the Tenant
        // forms are skipped when useDeprecated is false.
        if (!ConfigUtils.isEmpty(properties.get(TENANT_PROPERTY)) && useDeprecated)
        {
            tenant = properties.get(
                TENANT_PROPERTY);
        }
        else if (!ConfigUtils.isEmpty(config.get(TENANT_PROPERTY)) && useDeprecated)
        {
            tenant = config.get(
                TENANT_PROPERTY);
        }
        else if (!ConfigUtils.isEmpty(properties.get(AZURE_TENANT_PROPERTY)))
        {
            tenant = properties.get(
                AZURE_TENANT_PROPERTY);
        }
        else if (!ConfigUtils.isEmpty(config.get(AZURE_TENANT_PROPERTY)))
        {
            tenant = config.get(
                AZURE_TENANT_PROPERTY);
        }

        if (!ConfigUtils.isEmpty(properties.get(
            ADFS_SERVER_PROPERTY)))
        {
            // A non-empty ADFS server makes resolveEndpoints use the ADFS entries of each table
            // instead of the tenant-based ones.
            host = ConfigUtils.normalizeUrl(properties.get(
                ADFS_SERVER_PROPERTY), true);
        }

        // tenant cannot become empty through the branches above, since each assigns only a
        // non-empty value over the "common" default.
        if (!ConfigUtils.isEmpty(tenant))
        {
            resolveEndpoints();
        }

        super.initialize(ctx, config);
    }

    /**
     * Grant type and scope are decided in two passes: the resource or scope parameters are written
     * before super.applyAuthParams, and the grant type is then adjusted from the auth scheme
     * stored by initialize.
     */
    @Override
    protected void applyAuthParams(RequestContext ctx, StorageObject config)
        throws StorageException
    {
        // An explicit granttype in config is used only when no grant type was set before this
        // call.
        if (this.grantType == null)
        {
            if (!ConfigUtils.isEmpty(
                config.get("granttype")))
            {
                this.grantType =
                    config.get("granttype");
            }
        }

        // Resource wins over scope; the scope is not sent for a PASSWORD grant.
        if (!ConfigUtils.isEmpty(resource))
        {
            config.set(
                "oauthparam:resource", resource);

            config.set(
                "param:resource", resource);
        }
        else if (!ConfigUtils.isEmpty(scope) && !ConfigUtils.equalsIgnoreCase(
            this.grantType, "PASSWORD"))
        {
            config.set(
                "oauthparam:scope", scope);

            config.set(
                "param:scope", scope);
        }

        String authScheme    = null;
        String newGrantType  = null;
        // This local value prefers the config authscheme and is used only for the OpenID check
        // below; the later grant type choice reads the field set in initialize.
        authScheme           = ConfigUtils.defaultIfEmpty(
            config.get(
                "authscheme"), this.authScheme);

        // The base class runs before authscheme is overwritten with NONE, so it still sees the
        // real scheme.
        super.applyAuthParams(ctx, config);

        if (ConfigUtils.equalsIgnoreCase(
            authScheme, "AzureADOpenID" ))
        {
            config.set("oauth_use_jwt", "false");
        }

        config.set(
            "authscheme",
            "NONE");

        // For a client credential grant on v2.0, a scope naming an https resource without
        // "/.default" is narrowed to that resource's .default scope.
        if (this.grantType != null && ConfigUtils.equalsIgnoreCase(
            this.grantType, "CLIENT"))
        {
            if (ConfigUtils.equalsIgnoreCase(oauthEndpointVersion,
                "2.0"))
            {
                if (!ConfigUtils.isEmpty(scope) && !scope.contains(
                    "/.default") && scope.indexOf(
                    "https://" ) > -1)
                {
                    // Parse the scope here using whitespace
                    String origScope [] = ConfigUtils.split(scope, true, ' ');

                    for (int i=0; i<origScope.length; i++)
                    {
                        if (origScope[i].indexOf("https://") == 0)
                        {
                            scope  = "https://" +
                                ConfigUtils.extractHost(origScope[i]) + "/.default";

                            config.set("oauthparam:scope", scope);

                            config.set(
                                "param:scope", scope);

                            break;
                        }
                    }
                }

                config.set(
                    "other_options", " ");
            }

            //-------------------------------------------------------------------
            // client grant with common tenant can not be set.
            //-------------------------------------------------------------------

            if (tenant.equals("common"))
            {
                throw new StorageException(
                    "500",
                        "When the client credential grant type, the Tenant must be specified!");
            }
        }

        //---------------------------------------------------------------------------
        // if this is not AzurePassword and there is no grant type then assume code.
        //---------------------------------------------------------------------------

        if (ConfigUtils.equalsIgnoreCase(this.authScheme, "AzureServicePrincipal") ||
            ConfigUtils.equalsIgnoreCase(this.authScheme,     "AzureServicePrincipalCert"))
        {
            // This assignment comes after the CLIENT tenant check above, so that check applies
            // only when grantType was already CLIENT on entry.
            this.grantType = "CLIENT";

            config.set("other_options", " ");
            config.set("grant_type", "client");
        }
        else if (ConfigUtils.equalsIgnoreCase(this.authScheme, "AzurePassword"))
        {
            // Password sign-in uses PASSWORD unless config asks for SAML_1 through GrantType.
            newGrantType = "PASSWORD";

            // we may need to use SAML.
            String grantType = config.get("GrantType");

            if (ConfigUtils.equalsIgnoreCase(grantType,
                "SAML_1" ))
            {
                newGrantType = grantType;
            }

            this.grantType = newGrantType;
        }
        else if (this.grantType == null || adminConsent)
        {
            // With no other grant type, the code flow is used and offline_access is added to a
            // non-empty scope, so "openid" becomes "openid offline_access"; a scope that already
            // contains it is left as is.
            if (!adminConsent && !ConfigUtils.isEmpty(scope) && !scope.contains(
                "offline_access" ))
            {
                scope  += " " + "offline_access";

                config.set(
                    "oauthparam:scope", scope);

                config.set(
                    "param:scope", scope);
            }

            this.grantType = "CODE";
        }
    }

    //---------------------------------------------------------------------------
    // Private
    //---------------------------------------------------------------------------

    private void resolveEndpoints()
    {
        // Picks the table index from the endpoint version (1 for "2.0", otherwise 0) and writes
        // authorizationUrl, tokenUrl and refreshTokenUrl; a non-empty host overrides the index to
        // 2.
        int index = ConfigUtils.equalsIgnoreCase(oauthEndpointVersion,
            "2.0") ?
                1 :
                    0;

        if (!ConfigUtils.isEmpty(host))
        {
            // ADFS server endpoints
            index = 2;

            if (!host.toLowerCase().startsWith("http:") &&
                !host.toLowerCase().startsWith("https:"))
            {
                host  = "https://" + host;
            }

            authorizationUrl = ConfigUtils.format(
                authorizeUrls[index], new String[] {host});

            tokenUrl = ConfigUtils.format(
                tokenUrls[index], new String[] {host});

            refreshTokenUrl = ConfigUtils.format(
                fallbackTokenUrls[index], new String[] {host});
        }
        else
        {
            // Admin consent swaps only the authorization URL; the token URLs stay the normal ones
            // for the tenant.
            authorizationUrl = adminConsent ?
                ConfigUtils.format(adminConsentUrls[index], new String[] {tenant}) :
                    ConfigUtils.format(authorizeUrls[index], new String[] {tenant});

            tokenUrl = ConfigUtils.format(
                tokenUrls[index], new String[] {tenant});

            refreshTokenUrl = ConfigUtils.format(
                fallbackTokenUrls[index], new String[] {tenant});
        }
    }

    /**
     * Nothing is checked when an access token already exists, or when the grant is PASSWORD or
     * SAML_1.
     */
    @Override
    protected void validateCredentials()
        throws StorageException
    {
        if (ConfigUtils.isEmpty(accessToken))
        {
            if (!ConfigUtils.equalsIgnoreCase(grantType,
                "PASSWORD" ) &&
                    !ConfigUtils.equalsIgnoreCase(grantType, "SAML_1"))
            {
                // PKCE needs only a client id, while every other scheme needs both client id and
                // client secret.
                boolean isPKCE = ConfigUtils.equalsIgnoreCase(
                    "AzureADPKCE", authScheme);

                if (isPKCE && ConfigUtils.isEmpty(clientId))
                {
                    throw Errors.configError(
                        "The OAuthClientId value must be specified.");
                }
                else if (!isPKCE && (ConfigUtils.isEmpty(clientId) || ConfigUtils.isEmpty(clientSecret)))
                {
                    throw Errors.configError(
                        "The OAuthClientId and OAuthClientSecret values must be specified.");
                }
            }
        }
    }
}
