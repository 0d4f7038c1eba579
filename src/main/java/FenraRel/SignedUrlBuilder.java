package FenraRel;

import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

/**
 * This class allows a user to create a signed URL to access a bucket and an
 * object. The URL carries an expiration and a signature made with either an
 * HMAC key or a service account key.
 */
public class SignedUrlBuilder {
	/**
	 * Stays the RSA name unless loadCredentials finds an HMAC key pair; computeSignature picks the
	 * signing path from this value.
	 */
	private String algorithm = "GOOG4-RSA-SHA256";
	private String accessKeyId;
	private String serviceName = "storage";
	private String requestType = "goog4_request";
	/**
	 * Goes into both the credential scope and the HMAC key chain, so setRegion must be called
	 * before configure to take effect.
	 */
	private String region = "auto";

	private ConnectionProperties properties;
	private TaskContext connection;
	private String httpMethod;
	private String encodedPath;
	private String queryString;
	private Hashtable headers;
	private String timestamp;
	private String datestamp;
	private String credentialScope;
	private String signedUrl;
	private String secret;

	private int expirationSeconds;

	private int certStoreType;
	private UrlBuilder urlBuilder;

	/**
	 * Configure the signer.
	 * 
	 * @param properties   The connection properties.
	 * @param httpMethod   The HTTP method of the request.
	 * @param bucket       Specify a bucket.
	 * @param object       Specify an object by name.
	 * @param queryParams  The query parameters of the request.
	 * @param headers      The headers of the request.
	 * @throws StorageException     Specifies when the initial configuration could
	 *                              not be created.
	 * @throws NoSuchAlgorithmException 
	 */
	public void configure(ConnectionProperties properties, String httpMethod, String bucket, String object, String queryParams, Hashtable headers) throws StorageException, NoSuchAlgorithmException {
		// Bucket and object are joined as given; an object name with its own leading slash yields
		// a double slash in the path.
		configureWithPath(properties, httpMethod, "/" + bucket + "/" + object, queryParams, headers);
	}

	/**
	 * Configure the signer by path.
	 * 
	 * @param properties   The connection properties.
	 * @param httpMethod   The HTTP method of the request.
	 * @param path         The path to the file being accessed.
	 * @param queryParams  The query parameters of the request.
	 * @param headers      The headers of the request.
	 * @throws StorageException     Specifies when the initial configuration could
	 *                              not be created.
	 */
	public void configureWithPath(ConnectionProperties properties, String httpMethod, String path, String queryParams, Hashtable headers) throws StorageException {
		this.properties = properties;
		// Only the test-mode check below reads this connection; loadCredentials also reads its
		// OAuthJWTCert, with its type, password and issuer, as a fallback cert store.
		connection = (TaskContext) this.properties.getObject("connection");
		
		if (!ConfigUtils.startsWith(path, "/", false))
			path = "/" + path;

		// Fixed timestamp in test mode so that the output is reproducible.
		if (PropertyParser.isTestMode((ContextBase) connection)) {
			timestamp = "20230206T134743Z";
			datestamp = "20230206";
		} else if (ConfigUtils.isNullOrEmpty(timestamp)) {
			DateValue currentDateTime = new DateValue().toNow();

			timestamp = ConfigUtils.formatDate(currentDateTime.getDate(), "yyyyMMdd'T'HHmmss'Z'");
			datestamp = ConfigUtils.formatDate(currentDateTime.getDate(), "yyyyMMdd");
		}

		this.httpMethod = ConfigUtils.toUpperCase(httpMethod);

		// The path is encoded once here, and the same encoded form is used in the canonical
		// request and in the final URL, so the two always match.
		urlBuilder = new UrlBuilder().setEncoding(true).setScheme("https").setHost("storage.googleapis.com").setPath(path);
		encodedPath = urlBuilder.getPath(true);
		queryString = queryParams;

		this.headers = headers;

		// Signing runs inside configure, so expiration, region and timestamp must all be set
		// before this call.
		buildSignedUrl();
	}

	/**
	 * Load the credentials, sign the request and build the signed URL.
	 * 
	 * @throws StorageException     specifies when the signed URL cannot be built.
	 */
	private void buildSignedUrl() throws StorageException {
		loadCredentials();
		String signature = computeSignature();
		// queryString here is the canonical string rebuilt by buildCanonicalQueryString, not the
		// caller's raw value, so the URL carries exactly the signed parameters.
		signedUrl = urlBuilder.getUrl(true) + "?" + queryString + "&X-Goog-Signature=" + signature;
	}

	/**
	 * Build the string to be signed.
	 * 
	 * @return The string to be signed.
	 */
	private String buildStringToSign() {

		// The four lines are algorithm, timestamp, credential scope and the request hash, joined
		// by newlines with no trailing newline.
		StringBuilder signBuilder = new StringBuilder();
		// The hash must be built first: it fills credentialScope, which is appended two lines
		// below.
		String hashedRequest = buildCanonicalRequestHash();
		
		signBuilder.append(algorithm).append("\n");
        signBuilder.append(timestamp).append("\n");
        signBuilder.append(credentialScope).append("\n");
        signBuilder.append(hashedRequest);
        
        return signBuilder.toString();

	}

	/**
	 * Build the signable request hash.
	 * 
	 * @return The signable request hash.
	 */
	private String buildCanonicalRequestHash() {
		StringBuilder canonicalString = new StringBuilder();

		// This writes into the caller's Hashtable, so the caller's headers gain "host" after
		// configure returns.
		headers.put("host", "storage.googleapis.com");

		// The same sorted keys feed the signed-headers query parameter and the header lines,
		// keeping both in one order.
		String[] headerKeys = ConfigUtils.sortedKeys(headers, true);

		canonicalString.append(httpMethod).append("\n");
		canonicalString.append(encodedPath).append("\n");

		canonicalString.append(buildCanonicalQueryString(headerKeys)).append("\n");
		
		// Never zero after the host entry above, so the else branch cannot run here.
		int size = headers.size();

		if (size != 0) {
			StringBuilder canonicalHeaders = new StringBuilder();

			for (String key : headerKeys) {
				// Header names are lowercased but values go in unchanged; any trimming of values
				// is up to the caller.
				canonicalString.append(ConfigUtils.toLowerCase(key) + ":" + headers.get(key)).append("\n");

				canonicalHeaders.append(canonicalHeaders.length() == 0 ? ConfigUtils.toLowerCase(key)
						: ";" + ConfigUtils.toLowerCase(key));
			}

			// A blank line ends the header block before the signed-header list, as the canonical
			// request layout needs.
			canonicalString.append("\n");
			canonicalString.append(canonicalHeaders.toString()).append("\n");
		} else {
			canonicalString.append("\n").append("\n");
		}

		// The body is never hashed, so signed URLs do not bind the payload.
		canonicalString.append("UNSIGNED-PAYLOAD");

		return sha256Hex(canonicalString.toString());
	}

	/**
	 * Build the canonical query string, used to create the hash for later use.
	 * 
	 * @param headerKeys          The keys of header values for building signed
	 *                            header string.
	 * @return A string ready for canonicalization.
	 */
	private String buildCanonicalQueryString(String[] headerKeys) {

		Hashtable queryHash = new Hashtable();

		if (!ConfigUtils.isNullOrEmpty(queryString)) {
			String[] pairs = ConfigUtils.split(queryString, "&");

			for (String pair : pairs) {
				if (!ConfigUtils.isNullOrEmpty(pair)) {
					int indexOf = pair.indexOf("=");
					// A pair without "=" becomes a key with an empty value, e.g. "acl" becomes
					// "acl=".
					String key = indexOf >= 0 ? pair.substring(0, indexOf) : pair;
					String value = indexOf >= 0 ? pair.substring(indexOf + 1) : "";

					// Duplicate keys collapse: the last occurrence wins.
					queryHash.put(ConfigUtils.urlEncode(key), ConfigUtils.urlEncode(value));
				}
			}
		}

		queryHash.put("x-goog-algorithm", ConfigUtils.urlEncode(algorithm));
		// The credential is access key, an encoded "/", then the scope; building the scope here
		// also stores it for the string to sign.
		queryHash.put("x-goog-credential", ConfigUtils.urlEncode(accessKeyId) + "%2F" + ConfigUtils.urlEncode(buildCredentialScope()));
		queryHash.put("x-goog-date", ConfigUtils.urlEncode(timestamp));
		// Holds 0 if no expiration was set, since setExpirationSeconds is the only writer.
		queryHash.put("x-goog-expires", ConfigUtils.intToString(expirationSeconds));
		queryHash.put("x-goog-signedheaders", buildSignedHeaders(headerKeys));

		String[] keys = ConfigUtils.sortedKeys(queryHash, true);
		StringBuilder canonicalQueryString = new StringBuilder();

		for (String key : keys) {
			if (canonicalQueryString.length() != 0) {
				canonicalQueryString.append("&");
			}

			canonicalQueryString.append(key).append("=").append((String) queryHash.get(key));
		}

		// Overwrites the caller's query string so buildSignedUrl appends the canonical form.
		queryString = canonicalQueryString.toString();
		return queryString;
	}

	/**
	 * Return the signed headers.
	 * 
	 * @param headerKeys   The sorted header keys.
	 */
	private String buildSignedHeaders( String[] headerKeys) {

		StringBuilder canonicalHeaders = new StringBuilder();

		for (int i = 0; i < headerKeys.length; i++) {
			if (canonicalHeaders.length() != 0) {
				// An encoded ";", since this list travels as a query value, unlike the raw ";"
				// list in the canonical request.
				canonicalHeaders.append("%3B");
			}

			canonicalHeaders.append(ConfigUtils.urlEncode(ConfigUtils.toLowerCase(headerKeys[i])));
		}
		return canonicalHeaders.toString();
	}

	/**
	 * Return the credential scope and remember it for the string to sign.
	 */
	private String buildCredentialScope() {

		StringBuilder builder = new StringBuilder();

		// Example: "20230206/auto/storage/goog4_request".
		builder.append(datestamp);
		builder.append("/").append(region);
		builder.append("/").append(serviceName);
		builder.append("/").append(requestType);

		credentialScope = builder.toString();

		return credentialScope;
	}

	/**
	 * Compute the signature and return it.
	 * 
	 * @return The signature, ready to be appended to a signed URL.
	 * @throws StorageException     specifies when the signature can not be
	 *                              generated.
	 */
	private String computeSignature() throws StorageException {
		String stringToSign = buildStringToSign();

		// HMAC returns text directly; the RSA path returns bytes that are encoded with the same
		// encoder before use.
		return ConfigUtils.equalsIgnoreCase(algorithm, "GOOG4-HMAC-SHA256") ? signWithHmac(stringToSign) : ConfigUtils.bytesToText(ByteEncoder.encode(signWithCertificate(stringToSign), 8));
	}

	/**
	 * Sign using the configured certificate file.
	 * 
	 * @param stringToSign        The string to be signed.
	 * @return The signature bytes.
	 * @throws StorageException     specifies when the assertion can not be
	 *                              generated.
	 */
	private byte[] signWithCertificate(String stringToSign) throws StorageException {

		String certstorePass = properties.getString("jwt_cert_store_password");
		String subject = ConfigUtils.defaultIfEmpty(properties.getString("jwt_subject"), "*");
		
		return CryptoHelper.sign(stringToSign, certStoreType, secret, certstorePass, subject);
	}

	/**
	 * Sign using the configured secret.
	 * 
	 * @param stringToSign        The string to be signed.
	 * @return The encoded signature.
	 * @throws StorageException     specifies when the assertion can not be
	 *                              generated.
	 */
	private String signWithHmac(String stringToSign) throws StorageException {

		// Key chain: date, then region, service and request type, each step keyed by the previous
		// step's raw bytes; only the final signature is hex.
		byte[] dateKey = hmacSha256(datestamp, ConfigUtils.toUtf8Bytes("GOOG4" + secret));
		byte[] regionKey = hmacSha256(region, dateKey);
		byte[] serviceKey = hmacSha256(serviceName, regionKey);
		byte[] signingKey = hmacSha256(requestType, serviceKey);
		byte[] signature = hmacSha256(stringToSign, signingKey);

		// The signature bytes go through the same output encoding as the RSA path's.
		return ConfigUtils.bytesToText(ByteEncoder.encode(signature, 8));
	}

	/**
	 * Generate a sha256 hex hash of the specified data.
	 * 
	 * @param data    The data being hashed (the canonical request).
	 * @return The hashed string, or an empty string on failure.
	 */
	private String sha256Hex(String data) {
		// Any failure gives an empty hash; signing then goes on with that empty value.
		try {
			return ConfigUtils.bytesToString(ByteEncoder.encode(CryptoHelper.hash(ConfigUtils.toUtf8Bytes(data)), 8));
		} catch (Exception e) {

		}

		return "";
	}

	/**
	 * Generate a HmacSHA256 hash of the specified data.
	 * 
	 * @param data                Data to be hashed.
	 * @param key                 Key used to hash the data.
	 * @return The hash data
	 * @throws StorageException     specifies when the function can not be executed.
	 */
	private byte[] hmacSha256(String data, byte[] key) throws StorageException {
		return CryptoHelper.hmac(key, data, "SHA256");
	}

	/**
	 * Load the configured credentials.
	 * 
	 * Load the credentials based on the parameters configured, then depending on
	 * the credentials, determine the correct access key and other secret based on
	 * the specified type.
	 * 
	 * @throws StorageException     specifies when the credentials can not be loaded.
	 */
	private void loadCredentials() throws StorageException {

		String certStore = ConfigUtils.defaultIfEmpty(properties.getString("jwt_cert_store"), connection.getProperty("oauthjwtcert"));
		String privateKey = properties.getString("PrivateKey");
		// Without a Cert or PrivateKey input the key is the connection's, with its type, password
		// and issuer.
		if (properties.getLength("jwt_cert_store") == 0 && ConfigUtils.isNullOrEmpty(privateKey)) {
			properties.set("jwt_cert_store_type", connection.getProperty("oauthjwtcerttype"));
			properties.set("jwt_cert_store_password", connection.getProperty("oauthjwtcertpassword"));
			properties.set("jwt_issuer", connection.getProperty("oauthjwtissuer"));
		}
		
		// HMAC credentials win when both are present; certificate settings are then ignored.
		if (properties.getLength("HmacSecret") > 0 && properties.getLength("HmacAccessKey") > 0) {
			secret = properties.getString("HmacSecret");
			accessKeyId = properties.getString("HmacAccessKey");
			setAlgorithm("GOOG4-HMAC-SHA256");

		} else if (ConfigUtils.isNullOrEmpty(certStore) && ConfigUtils.isNullOrEmpty(privateKey)) {

			throw ErrorFactory.configurationError("Either HmacSecret and HmacAccessKey need to be specified or the OAuthJWTCert should be set.");

		} else {

			// A PFX store passes the file itself as the secret and needs an explicit issuer as the
			// access key.
			if (ConfigUtils.equalsIgnoreCase(properties.getString("jwt_cert_store_type"), "PFXFILE")) {
				secret = certStore;
				accessKeyId = properties.getString("jwt_issuer");

				if (ConfigUtils.isNullOrEmpty(accessKeyId)) {
					throw ErrorFactory.missingProperty("The connection property {0} are required when using a {1}",
							"OAuthJWTIssuer and OAuthJWTCertType", ".p12 certificate");
				}

				certStoreType = ConfigUtils.storeTypeCode("PFXFILE");
			} else {
				if (!ConfigUtils.isNullOrEmpty(privateKey)) {
					secret = privateKey;
					accessKeyId = properties.getString("jwt_issuer");

					if (ConfigUtils.isNullOrEmpty(accessKeyId)) {
						throw ErrorFactory.configurationError("An authorizer is required for the specified PrivateKey.");

					}
				} else {
					try {
						ScriptEngine engine = new ScriptEngine();
						engine.setLenient(true);

						// A value ending in ".json" is read as a file path; anything else is
						// parsed as JSON text.
						if (ConfigUtils.endsWith(certStore, ".json", true)) {
							engine.load(ConfigUtils.readFile(certStore));
						} else {
							engine.load(certStore);
						}

						engine.select("/json/private_key");
						// A service account JSON gives the private key and the client email used
						// as the access key.
						secret = ConfigUtils.unquote(engine.getValue(), true);
						engine.select("/json/client_email");
						accessKeyId = ConfigUtils.unquote(engine.getValue(), true);

					} catch (Exception e) {
						throw ErrorFactory.wrap(e, "Unable to read from the {0}", new Object[]{"JWTCertificate!"});
					}

				}

				// Both the PrivateKey and JSON paths sign with a PEM key blob.
				certStoreType = ConfigUtils.storeTypeCode("PEMKEY_BLOB");
			}

			setAlgorithm("GOOG4-RSA-SHA256");
		}
	}

	/**
	 * Return the signed URL.
	 * 
	 * @return The signed URL.
	 */
	public String getSignedUrl() {
		return signedUrl;
	}

	/**
	 * Set the expiration time in seconds.
	 * 
	 * @param expirationSeconds    The expiration time, in seconds.
	 * @throws StorageException    specifies when the expiration can not be set (is
	 *                             greater than 7 days or = 0).
	 */
	public void setExpirationSeconds(int expirationSeconds) throws StorageException {
		// Zero, negative values and values over seven days (604800 seconds) are refused.
		if (expirationSeconds > 604800 || expirationSeconds <= 0) {
			throw ErrorFactory.invalidArgument("Expiration time needs to be set and can not be more than 7d and should be greater than 0.");
		}

		this.expirationSeconds = expirationSeconds;
	}

	/**
	 * Set the expiration time from a string.
	 * 
	 * @param expirationString    The expiration time, as 1d2h3m4s or in seconds.
	 * @throws StorageException     specifies when the expiration can not be set.
	 */
	public void setExpirationFromString(String expirationString) throws StorageException {
		setExpirationSeconds(ConfigUtils.parseDuration(expirationString));
	}

	/**
	 * Set the algorithm variable.
	 * 
	 * @param algorithm   The signing algorithm.
	 */
	private void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	/**
	 * Set the timestamp as a date object.
	 * 
	 * @param dateValue The date and time of the request.
	 */
	public void setTimestamp(DateValue dateValue) {
		timestamp = ConfigUtils.formatDate(dateValue.getDate(), "yyyyMMdd'T'HHmmss'Z'");
		datestamp = ConfigUtils.formatDate(dateValue.getDate(), "yyyyMMdd");
	}

	/**
	 * Set the timestamp with a string.
	 * 
	 * @param timestamp           The timestamp text.
	 * @throws StorageException     specifies when the timestamp can not be parsed
	 *                              with the default formatting.
	 */
	public void setTimestampText( String timestamp) throws StorageException {
		try {
			setTimestamp(new DateValue(ConfigUtils.parseDate(timestamp, "yyyyMMdd'T'HHmmss'Z'")));
		} catch (Exception e) {
			throw ErrorFactory.wrapInvalidArgument(e, "Could not parse the specified date time the preferred format is {0}", "yyyyMMdd'T'HHmmss'Z'");
		}
	}

	/**
	 * Set the region.
	 * 
	 * @param region   The region name.
	 */
	public void setRegion(String region) {
		// Lowercased because the region is part of the credential scope and the HMAC key chain.
		this.region = ConfigUtils.toLowerCase(region);
	}
}
