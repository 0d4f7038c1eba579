package FenraRel;

import java.util.Hashtable;

/**
 * The SignURL procedure: a V4 signed URL of the object by SignedUrlBuilder, for RequestMethod,
 * Location, ActiveDateTime, Query, CustomHeaders (name=value, comma separated) and ExpiresIn.
 * The key is HmacAccessKey and HmacSecret, else Cert (a JSON key, or a .p12/.pfx file with its
 * Authorizer, CertPassword and Subject) or PrivateKey with its Authorizer, else the connection's
 * OAuthJWTCert. Outputs Success and SignedURL.
 */
public class SignUrlCommand extends BaseTask implements Task {
    @Override
    public void execute(TaskContext taskContext, TaskConfig taskConfig, TaskOutput output) throws StorageException {
        setOutput(output);
        // SignedUrlBuilder reads the certificate inputs from the item under these names.
        String cert = parameters.getParameter("cert");
        parameters.setParameter("jwt_cert_store", cert);
        parameters.setParameter("jwt_issuer", parameters.getParameter("authorizer"));
        parameters.setParameter("jwt_cert_store_password", parameters.getParameter("certpassword"));
        parameters.setParameter("jwt_subject", parameters.getParameter("subject"));
        // The store type is set only for a .p12 or .pfx name, ignoring case. Any other value
        // leaves it as it was.
        if (ConfigUtils.endsWith(cert, ".p12", true) || ConfigUtils.endsWith(cert, ".pfx", true)) {
            parameters.setParameter("jwt_cert_store_type", "PFXFILE");
        }
        SignedUrlBuilder builder = new SignedUrlBuilder();
        builder.setExpirationFromString(parameters.getParameter("expiresin"));
        // An empty Location signs for the region "auto".
        builder.setRegion(ConfigUtils.defaultIfEmpty(parameters.getParameter("location"), "auto"));
        if (!ConfigUtils.isEmpty(parameters.getParameter("activedatetime"))) {
            builder.setTimestampText(parameters.getParameter("activedatetime"));
        }
        Hashtable<String, String> headers = new Hashtable<String, String>();
        String custom = parameters.getParameter("customheaders");
        // With no CustomHeaders, no headers are signed.
        for (String header : custom == null ? new String[0] : ConfigUtils.split(custom, ",")) {
            int eq = header.indexOf('=');
            // "a=1, b" gives a → "1" and b → "". A name without '=' is kept untrimmed. A repeated
            // name keeps its last value.
            headers.put(eq < 0 ? header : header.substring(0, eq).trim(), eq < 0 ? "" : header.substring(eq + 1).trim());
        }
        try {
            // With no RequestMethod, the URL is signed for GET.
            builder.configure(item, ConfigUtils.defaultIfEmpty(parameters.getParameter("requestmethod"), "GET"), parameters.getParameter("bucket"),
                parameters.getParameter("object"), parameters.getParameter("query"), headers);
        } catch (java.security.NoSuchAlgorithmException e) {
            // Surfaces as the driver's own error.
            throw ErrorFactory.wrap(e);
        }
        // Outputs are set only after the URL is built, so any failure above leaves them unset.
        item.put("Success", "true");
        item.put("SignedURL", builder.getSignedUrl());
        item.emit();
    }
}
