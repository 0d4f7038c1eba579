/*
 * STAND-IN, not part of the driver: the sign-in services the driver calls, on this machine.
 * Google's OAuth 2.0 token endpoints (authorization code, refresh token, JWT bearer, token
 * exchange) and consent page, IAM Credentials (generateAccessToken, signBlob), STS, the GCE
 * metadata server, the Azure AD token endpoints and the Azure instance metadata token, plus the
 * stand-in's own /standin/ paths that hand out credentials (service-account keys, HMAC keys,
 * OAuth clients, AWS keys, Azure apps) for tries.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;
import standin.GoogleStandIn.Call;
import standin.GoogleStandIn.Fail;
import standin.GoogleStandIn.Token;

/** Stand-in for Google's and Azure's sign-in services. */
final class AuthService {
  /** The GCE instance's default service account, made at start. */
  static String defaultAccount;
  private static final Map<String, JSONObject> ACCOUNTS = new ConcurrentHashMap<String, JSONObject>();
  private static final Map<String, String> CLIENTS = new ConcurrentHashMap<String, String>();
  private static final Map<String, JSONObject> CODES = new ConcurrentHashMap<String, JSONObject>();
  private static final Map<String, JSONObject> REFRESH_TOKENS = new ConcurrentHashMap<String, JSONObject>();
  private static final Map<String, String[]> HMAC_KEYS = new ConcurrentHashMap<String, String[]>();
  private static final Map<String, String> AWS_KEYS = new ConcurrentHashMap<String, String>();
  private static final Map<String, JSONObject> AZURE_APPS = new ConcurrentHashMap<String, JSONObject>();
  private static String azureTenant;
  private static JSONObject managedIdentity;
  private static final Set<String> GOOGLE_TOKEN_URLS = new HashSet<String>(java.util.Arrays.asList(
      "https://oauth2.googleapis.com/token", "https://www.googleapis.com/oauth2/v3/token",
      "https://www.googleapis.com/oauth2/v4/token", "https://accounts.google.com/o/oauth2/token"));
  private static final String TOKEN_TYPE_ACCESS = "urn:ietf:params:oauth:token-type:access_token";

  static void init() {
    defaultAccount = GoogleStandIn.digits(12) + "-compute@developer.gserviceaccount.com";
    ACCOUNTS.put(defaultAccount, new JSONObject().put("client_id", GoogleStandIn.digits(21)));
    azureTenant = UUID.randomUUID().toString();
    managedIdentity = new JSONObject().put("client_id", UUID.randomUUID().toString())
        .put("object_id", UUID.randomUUID().toString());
  }

  static boolean isAccount(String email) {
    return email != null && ACCOUNTS.containsKey(email);
  }

  /** {secret, service account} of an HMAC key, or null. */
  static String[] hmacKey(String accessId) {
    return accessId == null ? null : HMAC_KEYS.get(accessId);
  }

  private static long seconds() {
    return System.currentTimeMillis() / 1000L;
  }

  // ---- Google token endpoint and STS ----------------------------------------------------------

  static void token(Call c) throws Exception {
    String p = c.rawPath;
    boolean known = c.host.equals("sts.googleapis.com") ? p.equals("/v1/token")
        : c.host.equals("oauth2.googleapis.com") ? p.equals("/token")
        : p.equals("/oauth2/v3/token") || p.equals("/oauth2/v4/token");
    if (!known) {
      c.text(404, "text/html; charset=UTF-8", "<html><body><p>404. That's an error.</p></body></html>");
      return;
    }
    try {
      if (!c.method.equals("POST")) {
        throw new Fail(405, "invalid_request", "The token endpoint accepts POST only.");
      }
      Map<String, String> q = tokenParams(c);
      String grant = q.get("grant_type");
      JSONObject out;
      if (grant == null || grant.isEmpty()) {
        throw new Fail(400, "invalid_request", "Missing required parameter: grant_type");
      } else if (grant.equals("authorization_code")) {
        out = authorizationCode(c, q);
      } else if (grant.equals("refresh_token")) {
        out = refreshToken(c, q);
      } else if (grant.equals("urn:ietf:params:oauth:grant-type:jwt-bearer")) {
        out = jwtBearer(q);
      } else if (grant.equals("urn:ietf:params:oauth:grant-type:token-exchange")) {
        out = tokenExchange(q);
      } else {
        throw new Fail(400, "unsupported_grant_type", "Invalid grant_type: " + grant);
      }
      c.setHeader("Cache-Control", "no-cache, no-store, max-age=0, must-revalidate");
      c.json(200, out);
    } catch (Fail f) {
      c.json(f.status, new JSONObject().put("error", f.reason).put("error_description", f.getMessage()));
    }
  }

  /** The parameters of a token request, from a form or JSON body and from the query. */
  private static Map<String, String> tokenParams(Call c) throws Exception {
    Map<String, String> q = new LinkedHashMap<String, String>();
    String body = new String(c.body(), StandardCharsets.UTF_8).trim();
    if (body.startsWith("{")) {
      JSONObject json = c.jsonBody();
      for (String k : json.keySet()) {
        q.put(k, String.valueOf(json.get(k)));
      }
    } else {
      q.putAll(GoogleStandIn.parseForm(body));
    }
    for (Map.Entry<String, String> e : GoogleStandIn.parseForm(c.rawQuery).entrySet()) {
      if (!q.containsKey(e.getKey())) {
        q.put(e.getKey(), e.getValue());
      }
    }
    return q;
  }

  /** The client of a code or refresh request, from the parameters or a Basic header; checks its secret. */
  private static String client(Call c, Map<String, String> q) {
    String id = q.get("client_id");
    String secret = q.get("client_secret");
    String auth = c.header("Authorization");
    if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
      String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
      int colon = pair.indexOf(':');
      if (colon > 0) {
        id = GoogleStandIn.formDecode(pair.substring(0, colon));
        secret = GoogleStandIn.formDecode(pair.substring(colon + 1));
      }
    }
    if (id == null || id.isEmpty()) {
      throw new Fail(400, "invalid_request", "Could not determine client ID from request.");
    }
    String known = CLIENTS.get(id);
    if (known == null) {
      throw new Fail(401, "invalid_client", "The OAuth client was not found.");
    }
    if (secret == null || secret.isEmpty()) {
      throw new Fail(400, "invalid_request", "client_secret is missing.");
    }
    if (!known.equals(secret)) {
      throw new Fail(401, "invalid_client", "Unauthorized");
    }
    return id;
  }

  private static JSONObject accessTokenJson(Token t) {
    return new JSONObject().put("access_token", t.value).put("expires_in", GoogleStandIn.TOKEN_SECONDS)
        .put("token_type", "Bearer");
  }

  private static JSONObject authorizationCode(Call c, Map<String, String> q) throws Exception {
    String client = client(c, q);
    String value = q.get("code");
    JSONObject code = value == null ? null : CODES.remove(value);
    if (code == null || code.getLong("expires") < System.currentTimeMillis()) {
      throw new Fail(400, "invalid_grant", "Malformed auth code.");
    }
    if (!code.getString("client_id").equals(client)) {
      throw new Fail(400, "invalid_grant", "The authorization code was issued to another client.");
    }
    if (!code.getString("redirect_uri").equals(q.get("redirect_uri"))) {
      throw new Fail(400, "redirect_uri_mismatch", "Bad Request");
    }
    if (code.has("code_challenge")) {
      String verifier = q.get("code_verifier");
      if (verifier == null || verifier.isEmpty()) {
        throw new Fail(400, "invalid_grant", "Missing code verifier.");
      }
      String expected = code.getString("code_challenge_method").equals("S256")
          ? Base64.getUrlEncoder().withoutPadding().encodeToString(GoogleStandIn.sha256(
              verifier.getBytes(StandardCharsets.US_ASCII)))
          : verifier;
      if (!expected.equals(code.getString("code_challenge"))) {
        throw new Fail(400, "invalid_grant", "Invalid code verifier.");
      }
    }
    Token t = GoogleStandIn.issue(code.getString("principal"), code.getString("scope"));
    JSONObject out = accessTokenJson(t).put("scope", t.scope);
    if (code.getBoolean("offline")) {
      String refresh = "1//" + GoogleStandIn.random(48);
      REFRESH_TOKENS.put(refresh, new JSONObject().put("client_id", client).put("principal", t.principal)
          .put("scope", t.scope));
      out.put("refresh_token", refresh).put("refresh_token_expires_in", 604799);
    }
    return out;
  }

  private static JSONObject refreshToken(Call c, Map<String, String> q) {
    String client = client(c, q);
    String value = q.get("refresh_token");
    JSONObject grant = value == null ? null : REFRESH_TOKENS.get(value);
    if (grant == null) {
      throw new Fail(400, "invalid_grant", "Token has been expired or revoked.");
    }
    if (!grant.getString("client_id").equals(client)) {
      throw new Fail(401, "unauthorized_client", "Unauthorized");
    }
    String scope = grant.getString("scope");
    String asked = q.get("scope");
    if (asked != null && !asked.trim().isEmpty()) {
      Set<String> granted = new HashSet<String>(java.util.Arrays.asList(scope.split("\\s+")));
      for (String s : asked.trim().split("\\s+")) {
        if (!granted.contains(s)) {
          throw new Fail(400, "invalid_scope", "The requested scope '" + s + "' was not granted.");
        }
      }
      scope = asked.trim();
    }
    Token t = GoogleStandIn.issue(grant.getString("principal"), scope);
    return accessTokenJson(t).put("scope", scope);
  }

  /** The JWT bearer grant: an RS256 assertion signed with a service-account key this stand-in handed out. */
  private static JSONObject jwtBearer(Map<String, String> q) {
    String assertion = q.get("assertion");
    if (assertion == null || assertion.isEmpty()) {
      throw new Fail(400, "invalid_request", "Missing required parameter: assertion");
    }
    JSONObject claims = GoogleStandIn.verifyJwt(assertion);
    if (claims == null) {
      throw new Fail(400, "invalid_grant", "Invalid JWT Signature.");
    }
    String iss = claims.optString("iss");
    if (!isAccount(iss)) {
      throw new Fail(400, "invalid_grant", "Invalid grant: account not found");
    }
    if (!GOOGLE_TOKEN_URLS.contains(claims.optString("aud"))) {
      throw new Fail(400, "invalid_grant", "Invalid JWT: Failed audience check. The expected value was"
          + " https://oauth2.googleapis.com/token, got " + claims.opt("aud"));
    }
    long now = seconds();
    long iat = claims.optLong("iat", -1);
    long exp = claims.optLong("exp", -1);
    if (iat < 0 || exp <= now || iat > now + 300 || exp - iat > 3600 || exp < iat) {
      throw new Fail(400, "invalid_grant", "Invalid JWT: Token must be a short-lived token (60 minutes) and in a"
          + " reasonable timeframe. Check your iat and exp values in the JWT claim.");
    }
    String scope = claims.optString("scope", "").trim();
    if (scope.isEmpty()) {
      throw new Fail(400, "invalid_scope", "Invalid OAuth scope or ID token audience provided.");
    }
    String sub = claims.optString("sub", "");
    return accessTokenJson(GoogleStandIn.issue(sub.isEmpty() ? iss : sub, scope));
  }

  /** The STS token exchange of workload identity federation, for Azure (JWT) and AWS (signed request) tokens. */
  private static JSONObject tokenExchange(Map<String, String> q) throws Exception {
    String audience = q.get("audience");
    Matcher m = Pattern.compile("//iam\\.googleapis\\.com/(projects/\\d+/locations/global/workloadIdentityPools/"
        + "[^/]+)/providers/[^/]+").matcher(audience == null ? "" : audience);
    if (!m.matches()) {
      throw new Fail(400, "invalid_target", "The target service indicated by the \"audience\" parameters is invalid."
          + " This might either be because the pool or provider is disabled or deleted or because it doesn't exist.");
    }
    String requested = q.get("requested_token_type");
    if (requested != null && !requested.equals(TOKEN_TYPE_ACCESS)) {
      throw new Fail(400, "invalid_request", "Invalid value for \"requested_token_type\": " + requested);
    }
    String token = q.get("subject_token");
    if (token == null || token.isEmpty()) {
      throw new Fail(400, "invalid_request", "Missing required parameter: subject_token");
    }
    String type = q.get("subject_token_type");
    String subject;
    if ("urn:ietf:params:oauth:token-type:jwt".equals(type) || "urn:ietf:params:oauth:token-type:id_token".equals(type)) {
      JSONObject claims = GoogleStandIn.verifyJwt(token);
      if (claims == null) {
        throw new Fail(400, "invalid_grant", "The provided JWT is invalid: its signature could not be verified.");
      }
      if (claims.optLong("exp", 0) <= seconds()) {
        throw new Fail(400, "invalid_grant", "The provided JWT has expired.");
      }
      String iss = claims.optString("iss");
      if (!iss.startsWith("https://sts.windows.net/") && !iss.startsWith("https://login.microsoftonline.com/")) {
        throw new Fail(400, "invalid_grant", "The issuer of the provided JWT is not trusted: " + iss);
      }
      subject = claims.optString("sub");
    } else if ("urn:ietf:params:aws:token-type:aws4_request".equals(type)) {
      subject = awsCaller(token, audience);
    } else {
      throw new Fail(400, "invalid_request", "Invalid value for \"subject_token_type\": " + type);
    }
    String scope = q.get("scope") == null || q.get("scope").trim().isEmpty() ? GoogleStandIn.CLOUD_PLATFORM
        : q.get("scope").trim();
    Token t = GoogleStandIn.issue("principal://iam.googleapis.com/" + m.group(1) + "/subject/" + subject, scope);
    return new JSONObject().put("access_token", t.value).put("issued_token_type", TOKEN_TYPE_ACCESS)
        .put("token_type", "Bearer").put("expires_in", GoogleStandIn.TOKEN_SECONDS);
  }

  /**
   * Checks an AWS subject token: a GetCallerIdentity request to AWS STS, signed (SigV4) with an AWS
   * key this stand-in handed out, naming the audience in x-goog-cloud-target-resource. Returns the caller.
   */
  private static String awsCaller(String token, String audience) throws Exception {
    JSONObject request;
    URI url;
    try {
      request = new JSONObject(token);
      url = new URI(request.getString("url"));
    } catch (Exception e) {
      throw new Fail(400, "invalid_grant", "The AWS subject token is not a JSON request with a valid url: " + e.getMessage());
    }
    Map<String, String> headers = new TreeMap<String, String>();
    JSONArray list = request.optJSONArray("headers");
    for (int i = 0; list != null && i < list.length(); i++) {
      JSONObject h = list.getJSONObject(i);
      headers.put(h.optString("key").toLowerCase(), h.optString("value"));
    }
    Map<String, String> query = new TreeMap<String, String>();
    for (Map.Entry<String, String> e : GoogleStandIn.parseForm(url.getRawQuery()).entrySet()) {
      query.put(GoogleStandIn.encode(e.getKey()), GoogleStandIn.encode(e.getValue()));
    }
    String host = url.getHost() == null ? "" : url.getHost();
    if (!host.matches("sts(\\.[a-z0-9-]+)?\\.amazonaws\\.com") || !"GetCallerIdentity".equals(query.get("Action"))
        || !"2011-06-15".equals(query.get("Version"))) {
      throw new Fail(400, "invalid_grant", "The AWS subject token must be a GetCallerIdentity request (Version"
          + " 2011-06-15) to AWS STS: " + url);
    }
    if (!audience.equals(headers.get("x-goog-cloud-target-resource"))) {
      throw new Fail(400, "invalid_grant", "The x-goog-cloud-target-resource header of the AWS request must equal"
          + " the audience " + audience);
    }
    if (!host.equals(headers.get("host"))) {
      throw new Fail(400, "invalid_grant", "The host header of the AWS request must be " + host);
    }
    Matcher auth = Pattern.compile("AWS4-HMAC-SHA256 Credential=([^/]+)/(\\d{8})/([^/]+)/sts/aws4_request,\\s*"
        + "SignedHeaders=([^,]+),\\s*Signature=([0-9a-f]{64})").matcher(headers.containsKey("authorization")
        ? headers.get("authorization").trim() : "");
    if (!auth.matches()) {
      throw new Fail(400, "invalid_grant", "The AWS request has no valid AWS4-HMAC-SHA256 Authorization header.");
    }
    String amzDate = headers.get("x-amz-date");
    SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    f.setLenient(false);
    long signedAt;
    try {
      if (amzDate == null || !amzDate.matches("\\d{8}T\\d{6}Z")) {
        throw new IllegalArgumentException();
      }
      signedAt = f.parse(amzDate).getTime();
    } catch (Exception e) {
      throw new Fail(400, "invalid_grant", "The x-amz-date header of the AWS request is not of the form"
          + " yyyyMMddTHHmmssZ: " + amzDate);
    }
    if (!amzDate.startsWith(auth.group(2)) || Math.abs(System.currentTimeMillis() - signedAt) > 15 * 60000L) {
      throw new Fail(400, "invalid_grant", "Signature expired or not yet valid: x-amz-date " + amzDate);
    }
    String secret = AWS_KEYS.get(auth.group(1));
    if (secret == null) {
      throw new Fail(400, "invalid_grant", "The security token included in the AWS request is invalid:"
          + " unknown access key " + auth.group(1));
    }
    StringBuilder canonical = new StringBuilder();
    String path = url.getRawPath() == null || url.getRawPath().isEmpty() ? "/" : url.getRawPath();
    canonical.append(request.optString("method", "POST")).append('\n').append(path).append('\n');
    StringBuilder qs = new StringBuilder();
    for (Map.Entry<String, String> e : query.entrySet()) {
      qs.append(qs.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
    }
    canonical.append(qs).append('\n');
    for (String h : auth.group(4).split(";")) {
      String v = headers.get(h);
      canonical.append(h).append(':').append(v == null ? "" : v.trim().replaceAll("\\s+", " ")).append('\n');
    }
    canonical.append('\n').append(auth.group(4)).append('\n').append(GoogleStandIn.hex(GoogleStandIn.sha256(new byte[0])));
    String scope = auth.group(2) + "/" + auth.group(3) + "/sts/aws4_request";
    String toSign = "AWS4-HMAC-SHA256\n" + amzDate + "\n" + scope + "\n"
        + GoogleStandIn.hex(GoogleStandIn.sha256(canonical.toString().getBytes(StandardCharsets.UTF_8)));
    byte[] k = GoogleStandIn.hmac(("AWS4" + secret).getBytes(StandardCharsets.UTF_8), auth.group(2));
    k = GoogleStandIn.hmac(k, auth.group(3));
    k = GoogleStandIn.hmac(k, "sts");
    k = GoogleStandIn.hmac(k, "aws4_request");
    if (!GoogleStandIn.hex(GoogleStandIn.hmac(k, toSign)).equals(auth.group(5))) {
      throw new Fail(400, "invalid_grant", "The request signature we calculated does not match the signature you"
          + " provided. The canonical request was:\n" + canonical + "\nThe string to sign was:\n" + toSign);
    }
    return "aws-access-key/" + auth.group(1);
  }

  // ---- consent page ---------------------------------------------------------------------------

  /** accounts.google.com: approves at once and redirects with a code (or, for response_type=token, a token). */
  static void consent(Call c) throws Exception {
    if (!c.rawPath.equals("/o/oauth2/auth") && !c.rawPath.equals("/o/oauth2/v2/auth")) {
      c.text(404, "text/html; charset=UTF-8", "<html><body><p>404. That's an error.</p></body></html>");
      return;
    }
    Map<String, String> q = new LinkedHashMap<String, String>(c.query());
    if (c.method.equals("POST")) {
      q.putAll(GoogleStandIn.parseForm(new String(c.body(), StandardCharsets.UTF_8)));
    }
    String client = q.get("client_id");
    String redirect = q.get("redirect_uri");
    String type = q.get("response_type");
    String scope = q.get("scope");
    String problem = null;
    int status = 400;
    if (client == null || !CLIENTS.containsKey(client)) {
      status = 401;
      problem = "Error 401: invalid_client. The OAuth client was not found.";
    } else if (redirect == null || redirect.isEmpty()) {
      problem = "Error 400: invalid_request. Missing required parameter: redirect_uri";
    } else if (!redirect.startsWith("http://") && !redirect.startsWith("https://")) {
      problem = "Error 400: redirect_uri_mismatch. Invalid redirect_uri: " + redirect;
    } else if (!"code".equals(type) && !"token".equals(type)) {
      problem = "Error 400: invalid_request. Invalid response_type: " + type;
    } else if (scope == null || scope.trim().isEmpty()) {
      problem = "Error 400: invalid_request. Missing required parameter: scope";
    } else if (q.get("access_type") != null && !q.get("access_type").matches("online|offline")) {
      problem = "Error 400: invalid_request. Invalid access_type: " + q.get("access_type");
    } else if (q.get("code_challenge") != null && q.get("code_challenge_method") != null
        && !q.get("code_challenge_method").matches("S256|plain")) {
      problem = "Error 400: invalid_request. Invalid code_challenge_method: " + q.get("code_challenge_method");
    }
    if (problem != null) {
      c.text(status, "text/html; charset=UTF-8", "<html><body><p>" + problem.replace("<", "&lt;")
          + "</p></body></html>");
      return;
    }
    String hint = q.get("login_hint");
    String principal = hint != null && hint.contains("@") ? hint : "user@example.com";
    String state = q.get("state") == null ? "" : "&state=" + GoogleStandIn.encode(q.get("state"));
    String location;
    if (type.equals("code")) {
      String code = "4/" + GoogleStandIn.random(36);
      JSONObject grant = new JSONObject().put("client_id", client).put("redirect_uri", redirect)
          .put("scope", scope.trim()).put("principal", principal).put("offline", "offline".equals(q.get("access_type")))
          .put("expires", System.currentTimeMillis() + 600000L);
      if (q.get("code_challenge") != null) {
        grant.put("code_challenge", q.get("code_challenge"))
            .put("code_challenge_method", q.get("code_challenge_method") == null ? "plain" : q.get("code_challenge_method"));
      }
      CODES.put(code, grant);
      location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + GoogleStandIn.encode(code) + "&scope="
          + GoogleStandIn.encode(scope.trim()) + state;
    } else {
      Token t = GoogleStandIn.issue(principal, scope.trim());
      location = redirect + "#access_token=" + GoogleStandIn.encode(t.value) + "&token_type=Bearer&expires_in="
          + GoogleStandIn.TOKEN_SECONDS + "&scope=" + GoogleStandIn.encode(t.scope) + state;
    }
    c.setHeader("Location", location);
    c.text(302, "text/html; charset=UTF-8", "<html><body><a href=\"" + location.replace("\"", "&quot;")
        + "\">Continue</a></body></html>");
  }

  // ---- IAM Credentials ------------------------------------------------------------------------

  static void iamCredentials(Call c) throws Exception {
    try {
      Token caller = GoogleStandIn.bearer(c);
      if (caller == null) {
        throw new Fail(401, "UNAUTHENTICATED", "Request had invalid authentication credentials. Expected OAuth 2"
            + " access token, login cookie or other valid authentication credential.");
      }
      Matcher m = Pattern.compile("/v1/projects/([^/]+)/serviceAccounts/([^/:]+):(generateAccessToken|signBlob)")
          .matcher(GoogleStandIn.pathDecode(c.rawPath));
      if (!m.matches() || !c.method.equals("POST")) {
        throw new Fail(404, "NOT_FOUND", "The requested URL was not found on this server.");
      }
      String account = m.group(2);
      if (!isAccount(account)) {
        throw new Fail(404, "NOT_FOUND", "Not found; Gaia id not found for email " + account);
      }
      JSONObject body = c.jsonBody();
      JSONArray delegates = body.optJSONArray("delegates");
      for (int i = 0; delegates != null && i < delegates.length(); i++) {
        String d = delegates.optString(i);
        if (!d.startsWith("projects/-/serviceAccounts/") || !isAccount(d.substring(27))) {
          throw new Fail(400, "INVALID_ARGUMENT", "Invalid delegate: " + d);
        }
      }
      if (m.group(3).equals("signBlob")) {
        byte[] payload;
        try {
          payload = Base64.getDecoder().decode(body.optString("payload", ""));
        } catch (IllegalArgumentException e) {
          throw new Fail(400, "INVALID_ARGUMENT", "Invalid value at 'payload' (TYPE_BYTES), Base64 decoding failed");
        }
        if (!body.has("payload")) {
          throw new Fail(400, "INVALID_ARGUMENT", "Payload is required.");
        }
        c.json(200, new JSONObject().put("keyId", GoogleStandIn.keyId)
            .put("signedBlob", Base64.getEncoder().encodeToString(GoogleStandIn.rsaSign(payload))));
        return;
      }
      JSONArray scopes = body.optJSONArray("scope");
      if (scopes == null || scopes.length() == 0) {
        throw new Fail(400, "INVALID_ARGUMENT", "Scope required.");
      }
      StringBuilder scope = new StringBuilder();
      for (int i = 0; i < scopes.length(); i++) {
        scope.append(i == 0 ? "" : " ").append(scopes.getString(i));
      }
      int lifetime = GoogleStandIn.TOKEN_SECONDS + 1;
      String asked = body.optString("lifetime", "");
      if (!asked.isEmpty()) {
        if (!asked.matches("\\d+(\\.\\d+)?s") || Double.parseDouble(asked.substring(0, asked.length() - 1)) < 1
            || Double.parseDouble(asked.substring(0, asked.length() - 1)) > 3600) {
          throw new Fail(400, "INVALID_ARGUMENT", "The lifetime must be between 1s and 3600s: " + asked);
        }
        lifetime = (int) Double.parseDouble(asked.substring(0, asked.length() - 1));
      }
      Token t = GoogleStandIn.issue(account, scope.toString());
      Token timed = new Token(t.value, t.principal, t.scope, System.currentTimeMillis() + lifetime * 1000L);
      GoogleStandIn.TOKENS.put(t.value, timed);
      SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
      f.setTimeZone(TimeZone.getTimeZone("UTC"));
      c.json(200, new JSONObject().put("accessToken", timed.value)
          .put("expireTime", f.format(new java.util.Date(timed.expiresAt))));
    } catch (Fail f) {
      c.json(f.status, new JSONObject().put("error", new JSONObject().put("code", f.status)
          .put("message", f.getMessage()).put("status", f.reason)));
    }
  }

  // ---- GCE metadata server --------------------------------------------------------------------

  static void metadata(Call c) throws Exception {
    c.setHeader("Metadata-Flavor", "Google");
    if (!"Google".equals(c.header("Metadata-Flavor"))) {
      c.text(403, "text/html; charset=UTF-8", "<html><body><p>Your client does not have permission to get URL "
          + c.rawPath + " from this server. Missing Metadata-Flavor:Google header.</p></body></html>");
      return;
    }
    String base = "/computeMetadata/v1/instance/service-accounts/";
    String p = c.rawPath;
    String account = p.startsWith(base) ? GoogleStandIn.pathDecode(p.substring(base.length())) : "";
    boolean mine = account.startsWith("default/") || account.startsWith(defaultAccount + "/");
    if (!c.method.equals("GET") || !mine) {
      c.text(404, "text/html; charset=UTF-8", "<html><body><p>404 Not Found</p></body></html>");
    } else if (account.endsWith("/token")) {
      String scopes = c.param("scopes");
      Token t = GoogleStandIn.issue(defaultAccount, scopes == null || scopes.isEmpty() ? GoogleStandIn.CLOUD_PLATFORM
          : scopes.replace(',', ' '));
      c.json(200, accessTokenJson(t));
    } else if (account.endsWith("/email")) {
      c.text(200, "application/text", defaultAccount);
    } else {
      c.text(404, "text/html; charset=UTF-8", "<html><body><p>404 Not Found</p></body></html>");
    }
  }

  // ---- Azure AD -------------------------------------------------------------------------------

  /** login.microsoftonline.com/{tenant}/oauth2[/v2.0]/token: client credentials with a secret or a signed assertion. */
  static void azureToken(Call c) throws Exception {
    Matcher m = Pattern.compile("/([^/]+)/oauth2/(v2\\.0/)?token").matcher(c.rawPath);
    if (!m.matches()) {
      c.text(404, "text/html; charset=UTF-8", "<html><body>Not Found</body></html>");
      return;
    }
    String tenant = m.group(1);
    boolean v2 = m.group(2) != null;
    try {
      if (!c.method.equals("POST")) {
        throw new Fail(405, "invalid_request", "AADSTS900561: The endpoint only accepts POST requests.");
      }
      Map<String, String> q = GoogleStandIn.parseForm(new String(c.body(), StandardCharsets.UTF_8));
      String grant = q.get("grant_type");
      if (!"client_credentials".equals(grant)) {
        throw new Fail(400, "unsupported_grant_type", "AADSTS70003: The app requested an unsupported grant type '"
            + grant + "'.");
      }
      if (!tenant.equals(azureTenant)) {
        throw new Fail(400, "invalid_request", "AADSTS90002: Tenant '" + tenant + "' not found.");
      }
      String clientId = q.get("client_id");
      JSONObject app = clientId == null ? null : AZURE_APPS.get(clientId);
      if (clientId == null || clientId.isEmpty()) {
        throw new Fail(400, "invalid_request", "AADSTS900144: The request body must contain the following parameter:"
            + " 'client_id'.");
      }
      if (app == null) {
        throw new Fail(400, "unauthorized_client", "AADSTS700016: Application with identifier '" + clientId
            + "' was not found in the directory '" + tenant + "'.");
      }
      String assertion = q.get("client_assertion");
      if (assertion != null) {
        if (!"urn:ietf:params:oauth:client-assertion-type:jwt-bearer".equals(q.get("client_assertion_type"))) {
          throw new Fail(400, "invalid_request", "AADSTS50027: Invalid client_assertion_type.");
        }
        JSONObject claims = GoogleStandIn.verifyJwt(assertion);
        if (claims == null) {
          throw new Fail(401, "invalid_client", "AADSTS700027: Client assertion failed signature validation.");
        }
        String aud = claims.optString("aud");
        String root = "https://login.microsoftonline.com/" + tenant + "/oauth2/";
        if (!aud.equals(root + "token") && !aud.equals(root + "v2.0/token")) {
          throw new Fail(401, "invalid_client", "AADSTS50013: Assertion audience claim does not match the required"
              + " value: " + aud);
        }
        if (!clientId.equals(claims.optString("iss")) || !clientId.equals(claims.optString("sub"))) {
          throw new Fail(401, "invalid_client", "AADSTS700021: Client assertion application identifier doesn't"
              + " match 'client_id' parameter.");
        }
        if (claims.optLong("exp", 0) <= seconds() || claims.optLong("nbf", 0) > seconds() + 300) {
          throw new Fail(401, "invalid_client", "AADSTS700024: Client assertion is not within its valid time range.");
        }
      } else if (q.get("client_secret") != null) {
        if (!q.get("client_secret").equals(app.getString("client_secret"))) {
          throw new Fail(401, "invalid_client", "AADSTS7000215: Invalid client secret provided. Ensure the secret"
              + " being sent in the request is the client secret value, not the client secret ID, for a secret added"
              + " to app '" + clientId + "'.");
        }
      } else {
        throw new Fail(401, "invalid_client", "AADSTS7000218: The request body must contain the following parameter:"
            + " 'client_assertion' or 'client_secret'.");
      }
      String audience;
      if (v2) {
        String scope = q.get("scope") == null ? "" : q.get("scope").trim();
        if (!scope.endsWith("/.default") || scope.contains(" ")) {
          throw new Fail(400, "invalid_scope", "AADSTS1002012: The provided value for scope " + scope + " is not"
              + " valid. Client credential flows must have a scope value with /.default suffixed to the resource"
              + " identifier (application ID URI).");
        }
        audience = scope.substring(0, scope.length() - "/.default".length());
      } else {
        audience = q.get("resource");
        if (audience == null || audience.isEmpty()) {
          throw new Fail(400, "invalid_request", "AADSTS900144: The request body must contain the following"
              + " parameter: 'resource'.");
        }
      }
      long now = seconds();
      String jwt = azureJwt(clientId, app.getString("object_id"), audience, v2);
      JSONObject out = new JSONObject().put("token_type", "Bearer").put("access_token", jwt);
      if (v2) {
        out.put("expires_in", GoogleStandIn.TOKEN_SECONDS).put("ext_expires_in", GoogleStandIn.TOKEN_SECONDS);
      } else {
        out.put("expires_in", String.valueOf(GoogleStandIn.TOKEN_SECONDS))
            .put("ext_expires_in", String.valueOf(GoogleStandIn.TOKEN_SECONDS))
            .put("expires_on", String.valueOf(now + GoogleStandIn.TOKEN_SECONDS)).put("not_before", String.valueOf(now))
            .put("resource", audience);
      }
      c.json(200, out);
    } catch (Fail f) {
      Matcher code = Pattern.compile("AADSTS(\\d+)").matcher(f.getMessage());
      JSONObject e = new JSONObject().put("error", f.reason).put("error_description", f.getMessage())
          .put("timestamp", GoogleStandIn.time(System.currentTimeMillis()))
          .put("trace_id", UUID.randomUUID().toString()).put("correlation_id", UUID.randomUUID().toString());
      if (code.find()) {
        e.put("error_codes", new JSONArray().put(Long.parseLong(code.group(1))));
      }
      c.json(f.status, e);
    }
  }

  private static String azureJwt(String appId, String objectId, String audience, boolean v2) throws Exception {
    long now = seconds();
    JSONObject header = new JSONObject().put("typ", "JWT").put("alg", "RS256").put("kid", GoogleStandIn.keyId);
    JSONObject claims = new JSONObject().put("aud", audience)
        .put("iss", v2 ? "https://login.microsoftonline.com/" + azureTenant + "/v2.0"
            : "https://sts.windows.net/" + azureTenant + "/")
        .put("iat", now).put("nbf", now).put("exp", now + GoogleStandIn.TOKEN_SECONDS).put(v2 ? "azp" : "appid", appId)
        .put("oid", objectId).put("sub", objectId).put("tid", azureTenant).put("idtyp", "app")
        .put("ver", v2 ? "2.0" : "1.0");
    return GoogleStandIn.signJwt(header, claims);
  }

  // ---- this machine: Azure instance metadata token, and the stand-in's credential paths --------

  static void local(Call c) throws Exception {
    if (c.rawPath.equals("/metadata/identity/oauth2/token")) {
      managedIdentityToken(c);
    } else if (c.rawPath.startsWith("/standin/") && (c.method.equals("GET") || c.method.equals("POST"))) {
      credentials(c);
    } else {
      c.text(404, "text/plain; charset=UTF-8", "Not found: " + c.host + c.rawPath);
    }
  }

  private static void managedIdentityToken(Call c) throws Exception {
    String problem = null;
    if (!"true".equalsIgnoreCase(c.header("Metadata"))) {
      problem = "Required metadata header not specified";
    } else if (c.param("api-version") == null) {
      problem = "Required query variable 'api-version' is missing";
    } else if (c.param("resource") == null || c.param("resource").isEmpty()) {
      problem = "Required query variable 'resource' is missing";
    } else if (c.param("client_id") != null && !c.param("client_id").equals(managedIdentity.getString("client_id"))) {
      problem = "Identity not found";
    }
    if (problem != null) {
      c.json(400, new JSONObject().put("error", "invalid_request").put("error_description", problem));
      return;
    }
    long now = seconds();
    String id = managedIdentity.getString("client_id");
    c.json(200, new JSONObject().put("access_token", azureJwt(id, managedIdentity.getString("object_id"),
        c.param("resource"), false)).put("client_id", id).put("expires_in", String.valueOf(GoogleStandIn.TOKEN_SECONDS))
        .put("expires_on", String.valueOf(now + GoogleStandIn.TOKEN_SECONDS))
        .put("ext_expires_in", String.valueOf(GoogleStandIn.TOKEN_SECONDS)).put("not_before", String.valueOf(now))
        .put("resource", c.param("resource")).put("token_type", "Bearer"));
  }

  /**
   * /standin/service-account?name=N[&project=P][&format=p12], /standin/hmac-key?serviceAccount=E,
   * /standin/oauth-client, /standin/aws-key and /standin/azure-app: fresh credentials the other
   * endpoints then accept. Every service-account key holds the stand-in's one RSA key.
   */
  private static void credentials(Call c) throws Exception {
    String what = c.rawPath.substring("/standin/".length());
    if (what.equals("service-account")) {
      String name = c.param("name") == null ? "tester" : c.param("name");
      String project = c.param("project") == null ? "standin-project" : c.param("project");
      if (!name.matches("[a-z][a-z0-9-]{4,28}[a-z0-9]") || !project.matches("[a-z][a-z0-9-]{4,28}[a-z0-9]")) {
        c.json(400, new JSONObject().put("error", "name and project must be 6 to 30 lower-case letters, digits or"
            + " dashes, starting with a letter"));
        return;
      }
      String email = name + "@" + project + ".iam.gserviceaccount.com";
      JSONObject account = ACCOUNTS.get(email);
      if (account == null) {
        account = new JSONObject().put("client_id", GoogleStandIn.digits(21));
        ACCOUNTS.put(email, account);
      }
      if ("p12".equals(c.param("format"))) {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("privatekey", GoogleStandIn.keys.getPrivate(), "notasecret".toCharArray(),
            new Certificate[] {GoogleStandIn.certificate(account.getString("client_id"))});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        store.store(out, "notasecret".toCharArray());
        c.setHeader("Content-Disposition", "attachment; filename=\"" + name + ".p12\"");
        c.send(200, "application/x-pkcs12", out.toByteArray());
        return;
      }
      String pem = "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder(64, new byte[] {'\n'})
          .encodeToString(GoogleStandIn.keys.getPrivate().getEncoded()) + "\n-----END PRIVATE KEY-----\n";
      c.json(200, new JSONObject().put("type", "service_account").put("project_id", project)
          .put("private_key_id", GoogleStandIn.keyId).put("private_key", pem).put("client_email", email)
          .put("client_id", account.getString("client_id")).put("auth_uri", "https://accounts.google.com/o/oauth2/auth")
          .put("token_uri", "https://oauth2.googleapis.com/token")
          .put("auth_provider_x509_cert_url", "https://www.googleapis.com/oauth2/v1/certs")
          .put("client_x509_cert_url", "https://www.googleapis.com/robot/v1/metadata/x509/"
              + GoogleStandIn.encode(email))
          .put("universe_domain", "googleapis.com"));
    } else if (what.equals("hmac-key")) {
      String email = c.param("serviceAccount");
      if (!isAccount(email)) {
        c.json(404, new JSONObject().put("error", "unknown serviceAccount: " + email));
        return;
      }
      String accessId = "GOOG1E" + upperDigits(55);
      String secret = Base64.getEncoder().encodeToString(randomBytes(30));
      HMAC_KEYS.put(accessId, new String[] {secret, email});
      c.json(200, new JSONObject().put("accessId", accessId).put("secret", secret).put("serviceAccountEmail", email));
    } else if (what.equals("oauth-client")) {
      String id = GoogleStandIn.digits(12) + "-" + UUID.randomUUID().toString().replace("-", "")
          + ".apps.googleusercontent.com";
      String secret = "GOCSPX-" + GoogleStandIn.random(21);
      CLIENTS.put(id, secret);
      c.json(200, new JSONObject().put("client_id", id).put("client_secret", secret));
    } else if (what.equals("aws-key")) {
      String id = "AKIA" + upperDigits(16);
      String secret = Base64.getEncoder().encodeToString(randomBytes(30));
      AWS_KEYS.put(id, secret);
      c.json(200, new JSONObject().put("AccessKeyId", id).put("SecretAccessKey", secret));
    } else if (what.equals("azure-app")) {
      String id = UUID.randomUUID().toString();
      JSONObject app = new JSONObject().put("client_secret", GoogleStandIn.random(30))
          .put("object_id", UUID.randomUUID().toString());
      AZURE_APPS.put(id, app);
      c.json(200, new JSONObject().put("tenant", azureTenant).put("client_id", id)
          .put("client_secret", app.getString("client_secret"))
          .put("managed_identity_client_id", managedIdentity.getString("client_id")));
    } else {
      c.text(404, "text/plain; charset=UTF-8", "Not found: " + c.rawPath);
    }
  }

  private static byte[] randomBytes(int n) {
    byte[] b = new byte[n];
    GoogleStandIn.RANDOM.nextBytes(b);
    return b;
  }

  private static String upperDigits(int n) {
    String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < n; i++) {
      sb.append(alphabet.charAt(GoogleStandIn.RANDOM.nextInt(alphabet.length())));
    }
    return sb.toString();
  }
}
