/*
 * Builds an OAuth authorization URL for a request and stores it as the "url" output, adding PKCE
 * settings when the AuthScheme property selects it. buildRequest first checks the input attributes
 * through ParameterRule, then fills an AuthorizationRequest, hands it to
 * OAuth2RequestHandler.buildAuthUrl and finishes the context. When PKCE is on, the code verifier
 * is also returned as the "pkceverifier" output.
 */
package FenraRel;

public class OAuthPkceUrlBuilder implements RequestBuilder {
    @Override
    public String getName() {
        return null;
    }

    @Override
    public void buildRequest(RequestContext requestContext) throws StorageException {
        // Validation runs before anything is built, so a bad attribute throws before any output is
        // set. A default only lets the attribute be absent; it is not written back into the input.
        validateParameters(requestContext.getInput());
        AuthorizationRequest authorizationRequest = AuthorizationRequest.from(requestContext);
        // The match ignores case, so "oauthpkce" also turns PKCE on.
        boolean shouldEnablePkce = ConfigUtils.equalsIgnoreCase(requestContext.getProperty("AuthScheme"), "OAuthPKCE");
        if (shouldEnablePkce) {
            authorizationRequest.setPkceEnabled(true);
            authorizationRequest.setCodeChallengeMethod("SHA256");
            String pkceVerifier = requestContext.getProperty("PKCEVerifier");
            // A missing or empty PKCEVerifier property leaves the request's verifier as
            // AuthorizationRequest set it.
            if (!ConfigUtils.isNullOrEmpty(pkceVerifier)) {
                authorizationRequest.setCodeVerifier(pkceVerifier);
            }
        }
        requestContext.setOutput("url", OAuth2RequestHandler.buildAuthUrl(authorizationRequest, requestContext));
        if (shouldEnablePkce) {
            // This is read after buildAuthUrl, so it gives the verifier value held once the URL
            // has been built.
            requestContext.setOutput("pkceverifier", authorizationRequest.getCodeVerifier());
        }
        // finish is called only after all outputs are set.
        requestContext.finish();
    }

    private static void validateParameters(StorageObject input) throws StorageException {
        new ParameterRule("client_id").validate(input);
        new ParameterRule("scope").validate(input);
        // Example: response_type "token" passes, because the check against "TOKEN" ignores case.
        // An absent value passes because the default "code" exists.
        new ParameterRule("response_type", "code", "CODE,TOKEN").validate(input);
        new ParameterRule("access_type", "online", "ONLINE,OFFLINE").validate(input);
        new ParameterRule("prompt", "SELECT_ACCOUNT", "NONE,CONSENT,SELECT_ACCOUNT").validate(input);
    }

    static class ParameterRule {
        private String name;
        private String defaultValue;
        private String allowedValues;

        public ParameterRule(String name) {
            this.name = name;
        }

        public ParameterRule(String name, String defaultValue, String allowedValues) {
            this.name = name;
            this.defaultValue = defaultValue;
            this.allowedValues = allowedValues;
        }

        // A missing attribute is only accepted when a default exists; a given value must be one of the allowed values.
        public void validate(StorageObject input) throws StorageException {
            String inputVal = input.getAttribute(name);
            if ((ConfigUtils.isNullOrEmpty(inputVal))) {
                if (ConfigUtils.isNullOrEmpty(this.defaultValue)) {
                    throw ServiceExceptions.fromMessage(MessageBuilder.create("The attribute {0} is required by " +
                            "GetOAuthAuthorizationURL.", name).withErrorType(ErrorType.OAUTH).build());
                }
            } else if (!ConfigUtils.isNullOrEmpty(allowedValues)) {
                boolean isValidValue = false;
                // Example: access_type "Offline" matches OFFLINE, while "none" matches nothing and
                // throws.
                for (String val : ConfigUtils.split(allowedValues, true, ",")) {
                    if (ConfigUtils.equalsIgnoreCase(inputVal, val)) {
                        isValidValue = true;
                        break;
                    }
                }
                if (!isValidValue)
                    throw ServiceExceptions.fromMessage(MessageBuilder.create("The operation GetOAuthAuthorizationURL expects one " +
                            "of the following as a value for the attribute '{0}'. The eligible values are: {1}", name, allowedValues).withErrorType
                            (ErrorType.OAUTH).build());
            }
        }
    }
}
