/*
 * Supplies OAuth 2.0 authorization: authenticate passes the request to OAuthHelper with a PKCE URL
 * builder. buildAuthUrl first fills an OAuthSettings from request parameters and connection
 * properties, then has OAuthUrlFactory build the URL.
 */
package FenraRel;

public class OAuth2RequestHandler implements AuthProvider {
    @Override
    public String getDisplayName() {
        return null;
    }

    @Override
    public void authenticate(RequestContext context) throws ServiceException {
        OAuthHelper.authorize(context, new OAuthPkceUrlBuilder());
    }

    public static void applyAuthParams(OAuthSettings settings, RequestContext context) throws ServiceException {
        // The connection attribute must be a TaskContext; it supplies the fallback endpoint and
        // scope.
        TaskContext taskContext = (TaskContext) context.getAttribute("connection");
        settings.setVersion("2.0");
        
        // An empty PrivateEndpointNameAuthUrl property falls back to the public Google
        // authorization endpoint.
        if (ConfigUtils.isEmpty(taskContext.getProperty("PrivateEndpointNameAuthUrl"))) {
            settings.setAuthorizationUrl("https://accounts.google.com/o/oauth2/auth");
        } else {
            settings.setAuthorizationUrl(taskContext.getProperty("PrivateEndpointNameAuthUrl"));
        }

        settings.setRedirectUri(context.getParameter("redirect_uri"));
        
        // An absent or empty response_type means code; any other value, compared ignoring case,
        // selects the implicit flow.
        String responseType = ConfigUtils.defaultIfEmpty(context.getParameter("response_type"), "code");
        if (ConfigUtils.equalsIgnoreCase(responseType, "code")) {
            settings.setFlow("code");
        } else {
            settings.setFlow("implicit");
        }
        
        // A request scope wins over the connection's scope property; if both are empty, no scope
        // parameter is set.
        String scope = context.getParameter("scope");
        if (ConfigUtils.isEmpty(scope)) {
            scope = taskContext.getProperty("scope");
        }
        if (!ConfigUtils.isEmpty(scope)) {
            settings.getExtraParameters().put("scope", scope);
        }
        
        // The default select_account, compared after normalizing, becomes "select_account
        // consent"; any other prompt passes through unchanged.
        String prompt = ConfigUtils.normalizeValue(ConfigUtils.defaultIfEmpty(context.getParameter("prompt"), "select_account"));
        if (prompt.equals("select_account")) {
            prompt = prompt + " consent";
        }
        
        // access_type defaults to online when the request gives none.
        settings.getExtraParameters().put("access_type", ConfigUtils.normalizeValue(ConfigUtils.defaultIfEmpty(context.getParameter("access_type"), "online")));
        settings.getExtraParameters().put("prompt", prompt);
    }

    public static String buildAuthUrl(OAuthSettings settings, RequestContext context) throws ServiceException {
        // The settings are filled first, so the URL reflects every parameter applied above.
        applyAuthParams(settings, context);
        return OAuthUrlFactory.buildUrl(settings, context, true);
    }
}
