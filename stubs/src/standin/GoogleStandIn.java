/*
 * STAND-IN, not part of the driver: a small local replacement for Google's services (Cloud
 * Storage JSON API, OAuth 2.0 token and consent pages, IAM Credentials, STS, the GCE metadata
 * server) and for the Azure AD token endpoints of the workload-identity sign-in, so that the
 * driver can be run and tested on this machine. This file starts the listeners, routes each
 * request by its Host header, and keeps the tokens and the signing key.
 *
 * HTTPS on 443 uses stubs/standin.p12 (password changeit), made once with:
 *   keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
 *     -storetype PKCS12 -keystore stubs/standin.p12 -storepass changeit -keypass changeit \
 *     -dname "CN=Google services stand-in" -ext "SAN=dns:localhost,dns:storage.googleapis.com,\
 *     dns:oauth2.googleapis.com,dns:www.googleapis.com,dns:accounts.google.com,\
 *     dns:iamcredentials.googleapis.com,dns:sts.googleapis.com,dns:metadata.google.internal,\
 *     dns:login.microsoftonline.com,ip:127.0.0.1"
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONObject;

/** Stand-in for Google's services: starts the listeners, routes by host, issues tokens. */
public final class GoogleStandIn implements HttpHandler {
  static final SecureRandom RANDOM = new SecureRandom();
  static final String CLOUD_PLATFORM = "https://www.googleapis.com/auth/cloud-platform";
  static final int TOKEN_SECONDS = 3599;
  /** The key pair made at start: it signs blobs, JWTs and certificates, and is in every key handed out. */
  static KeyPair keys;
  /** Hex SHA-1 of the public key, given as private_key_id and keyId. */
  static String keyId;
  static final Map<String, Token> TOKENS = new ConcurrentHashMap<String, Token>();
  private static boolean started;

  /** An access token this stand-in issued. */
  static final class Token {
    final String value, principal, scope;
    final long expiresAt;

    Token(String value, String principal, String scope, long expiresAt) {
      this.value = value;
      this.principal = principal;
      this.scope = scope;
      this.expiresAt = expiresAt;
    }
  }

  /** A refused request: HTTP status, a reason code and a message, written in the service's own error format. */
  static final class Fail extends RuntimeException {
    final int status;
    final String reason;
    String detail;

    Fail(int status, String reason, String message) {
      super(message);
      this.status = status;
      this.reason = reason;
    }
  }

  public static void main(String[] args) throws Exception {
    start();
    System.out.println("Google services stand-in ready on https://127.0.0.1:443 and http://127.0.0.1:80;"
        + " an access token for tries: " + issueToken());
    Thread.currentThread().join();
  }

  /** Starts both listeners once per JVM; later calls do nothing. */
  public static synchronized void start() {
    if (started) {
      return;
    }
    try {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(2048);
      keys = generator.generateKeyPair();
      keyId = hex(MessageDigest.getInstance("SHA-1").digest(keys.getPublic().getEncoded()));
      AuthService.init();
      char[] password = "changeit".toCharArray();
      KeyStore store = KeyStore.getInstance("PKCS12");
      InputStream in = new FileInputStream(System.getProperty("standin.keystore", "stubs/standin.p12"));
      try {
        store.load(in, password);
      } finally {
        in.close();
      }
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(store, password);
      SSLContext ssl = SSLContext.getInstance("TLS");
      ssl.init(kmf.getKeyManagers(), null, null);
      ThreadFactory daemons = new ThreadFactory() {
        public Thread newThread(Runnable r) {
          Thread t = new Thread(r, "google-stand-in");
          t.setDaemon(true);
          return t;
        }
      };
      InetAddress loopback = InetAddress.getByName("127.0.0.1");
      // The ports 443 and 80 are fixed and bound on loopback only. Each service is told apart by
      // the Host header alone, so one pair of listeners stands in for all of them.
      HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 64);
      https.setHttpsConfigurator(new HttpsConfigurator(ssl));
      https.createContext("/", new GoogleStandIn());
      https.setExecutor(Executors.newCachedThreadPool(daemons));
      HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 64);
      http.createContext("/", new GoogleStandIn());
      http.setExecutor(Executors.newCachedThreadPool(daemons));
      // Started from a daemon thread, so the servers' own threads are daemons too and do not keep
      // a test JVM alive; main() keeps running by joining its thread.
      Thread starter = new Thread(new Runnable() {
        public void run() {
          https.start();
          http.start();
        }
      });
      starter.setDaemon(true);
      starter.start();
      starter.join();
      started = true;
    } catch (Exception e) {
      throw new IllegalStateException("The Google stand-in could not start: " + e, e);
    }
  }

  /** Issues a fresh access token for the default service account, as the token endpoint would. */
  public static String issueToken() {
    start();
    return issue(AuthService.defaultAccount, CLOUD_PLATFORM).value;
  }

  public void handle(HttpExchange exchange) {
    try {
      Call c = new Call(exchange);
      String h = c.host;
      boolean storagePath = c.rawPath.startsWith("/storage/") || c.rawPath.startsWith("/upload/storage/");
      if (h.equals("storage.googleapis.com") || (h.equals("www.googleapis.com") && storagePath)) {
        StorageService.handle(c);
      } else if (h.equals("oauth2.googleapis.com") || h.equals("www.googleapis.com") || h.equals("sts.googleapis.com")) {
        AuthService.token(c);
      } else if (h.equals("accounts.google.com")) {
        AuthService.consent(c);
      } else if (h.equals("iamcredentials.googleapis.com")) {
        AuthService.iamCredentials(c);
      } else if (h.equals("metadata.google.internal")) {
        AuthService.metadata(c);
      } else if (h.equals("login.microsoftonline.com")) {
        AuthService.azureToken(c);
      } else {
        AuthService.local(c);
      }
    } catch (Throwable t) {
      // Any uncaught failure becomes a plain-text 500 rather than the JSON error body Google's
      // APIs send.
      t.printStackTrace();
      try {
        byte[] msg = ("Stand-in failure: " + t).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(500, msg.length);
        exchange.getResponseBody().write(msg);
      } catch (Exception ignored) {
        // the response was already started
      }
    } finally {
      exchange.close();
    }
  }

  // ---- tokens -------------------------------------------------------------------------------

  static Token issue(String principal, String scope) {
    Token t = new Token("ya29." + random(48), principal, scope,
        System.currentTimeMillis() + TOKEN_SECONDS * 1000L);
    TOKENS.put(t.value, t);
    return t;
  }

  /** The token of the request's "Authorization: Bearer" header, or null when it is missing, unknown or expired. */
  static Token bearer(Call c) {
    String auth = c.header("Authorization");
    if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
      return null;
    }
    // Only tokens issued by this process are known, and they are held in memory. Any other token,
    // such as one from the real endpoints, gives null, and one past TOKEN_SECONDS is dropped on
    // first use.
    Token t = TOKENS.get(auth.substring(7).trim());
    if (t != null && t.expiresAt < System.currentTimeMillis()) {
      TOKENS.remove(t.value);
      return null;
    }
    return t;
  }

  // ---- one request ----------------------------------------------------------------------------

  /** One request and its response. */
  static final class Call {
    final HttpExchange ex;
    final String method, host, rawPath, rawQuery, scheme;
    private byte[] body;
    private Map<String, String> query;

    Call(HttpExchange ex) {
      this.ex = ex;
      method = ex.getRequestMethod().toUpperCase();
      String h = ex.getRequestHeaders().getFirst("Host");
      h = h == null ? "" : h.trim().toLowerCase();
      int colon = h.lastIndexOf(':');
      if (colon > 0 && h.indexOf(']') < colon) {
        h = h.substring(0, colon);
      }
      host = h;
      rawPath = ex.getRequestURI().getRawPath();
      rawQuery = ex.getRequestURI().getRawQuery();
      scheme = ex instanceof HttpsExchange ? "https" : "http";
    }

    String header(String name) {
      return ex.getRequestHeaders().getFirst(name);
    }

    byte[] body() throws java.io.IOException {
      if (body == null) {
        body = ex.getRequestBody().readAllBytes();
      }
      return body;
    }

    Map<String, String> query() {
      if (query == null) {
        query = parseForm(rawQuery);
      }
      return query;
    }

    String param(String name) {
      return query().get(name);
    }

    /** The request body as a JSON object; an empty body is an empty object. */
    JSONObject jsonBody() throws java.io.IOException {
      String text = new String(body(), StandardCharsets.UTF_8).trim();
      if (text.isEmpty()) {
        return new JSONObject();
      }
      try {
        return new JSONObject(text);
      } catch (Exception e) {
        throw new Fail(400, "parseError", "Parse Error");
      }
    }

    void setHeader(String name, String value) {
      ex.getResponseHeaders().set(name, value);
    }

    void send(int status, String contentType, byte[] data) throws java.io.IOException {
      if (contentType != null) {
        setHeader("Content-Type", contentType);
      }
      if (data == null || data.length == 0 || method.equals("HEAD")) {
        if (data != null && method.equals("HEAD")) {
          setHeader("Content-Length", String.valueOf(data.length));
        }
        ex.sendResponseHeaders(status, -1);
      } else {
        ex.sendResponseHeaders(status, data.length);
        ex.getResponseBody().write(data);
      }
    }

    void json(int status, Object json) throws java.io.IOException {
      send(status, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    void text(int status, String contentType, String text) throws java.io.IOException {
      send(status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }
  }

  // ---- encoding helpers -----------------------------------------------------------------------

  /** Parses "a=b&c=d" with form decoding; a value that does not decode is kept as sent. */
  static Map<String, String> parseForm(String text) {
    Map<String, String> map = new LinkedHashMap<String, String>();
    if (text == null || text.isEmpty()) {
      return map;
    }
    for (String pair : text.split("&")) {
      if (pair.isEmpty()) {
        continue;
      }
      int eq = pair.indexOf('=');
      String k = eq < 0 ? pair : pair.substring(0, eq);
      String v = eq < 0 ? "" : pair.substring(eq + 1);
      map.put(formDecode(k), formDecode(v));
    }
    return map;
  }

  static String formDecode(String s) {
    try {
      return java.net.URLDecoder.decode(s, "UTF-8");
    } catch (Exception e) {
      return s;
    }
  }

  /** Percent-decoding only, as for a path segment ("+" stays "+"). */
  static String pathDecode(String s) {
    try {
      return java.net.URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
    } catch (Exception e) {
      return s;
    }
  }

  /** RFC 3986 encoding: everything but unreserved characters as %XX. */
  static String encode(String s) {
    StringBuilder sb = new StringBuilder();
    for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
      char ch = (char) (b & 0xff);
      if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9')
          || ch == '-' || ch == '.' || ch == '_' || ch == '~') {
        sb.append(ch);
      } else {
        sb.append('%').append(String.format("%02X", b & 0xff));
      }
    }
    return sb.toString();
  }

  static String random(int bytes) {
    byte[] b = new byte[bytes];
    RANDOM.nextBytes(b);
    return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
  }

  static String digits(int n) {
    StringBuilder sb = new StringBuilder();
    sb.append((char) ('1' + RANDOM.nextInt(9)));
    while (sb.length() < n) {
      sb.append((char) ('0' + RANDOM.nextInt(10)));
    }
    return sb.toString();
  }

  static String hex(byte[] b) {
    StringBuilder sb = new StringBuilder();
    for (byte x : b) {
      sb.append(String.format("%02x", x & 0xff));
    }
    return sb.toString();
  }

  static byte[] unhex(String s) {
    if (s == null || s.length() % 2 != 0 || !s.matches("[0-9a-fA-F]*")) {
      return null;
    }
    byte[] b = new byte[s.length() / 2];
    for (int i = 0; i < b.length; i++) {
      b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    }
    return b;
  }

  static byte[] sha256(byte[] data) throws Exception {
    return MessageDigest.getInstance("SHA-256").digest(data);
  }

  static byte[] hmac(byte[] key, String data) throws Exception {
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(key, "HmacSHA256"));
    return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
  }

  static byte[] rsaSign(byte[] data) throws Exception {
    Signature s = Signature.getInstance("SHA256withRSA");
    s.initSign(keys.getPrivate());
    s.update(data);
    return s.sign();
  }

  static boolean rsaVerify(byte[] data, byte[] signature) {
    try {
      Signature s = Signature.getInstance("SHA256withRSA");
      s.initVerify(keys.getPublic());
      s.update(data);
      return s.verify(signature);
    } catch (Exception e) {
      return false;
    }
  }

  /** RFC 3339 time in UTC with milliseconds, as the services write it. */
  static String time(long millis) {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    return f.format(new Date(millis));
  }

  // ---- JWT ------------------------------------------------------------------------------------

  static String signJwt(JSONObject header, JSONObject claims) throws Exception {
    Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
    String input = b64.encodeToString(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
        + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
    return input + "." + b64.encodeToString(rsaSign(input.getBytes(StandardCharsets.UTF_8)));
  }

  /** The claims of an RS256 JWT signed with this stand-in's key, or null when it is malformed or the signature fails. */
  static JSONObject verifyJwt(String jwt) {
    if (jwt == null) {
      return null;
    }
    String[] parts = jwt.trim().split("\\.");
    if (parts.length != 3) {
      return null;
    }
    try {
      Base64.Decoder d = Base64.getUrlDecoder();
      JSONObject header = new JSONObject(new String(d.decode(parts[0]), StandardCharsets.UTF_8));
      if (!"RS256".equals(header.optString("alg"))) {
        return null;
      }
      byte[] input = (parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8);
      if (!rsaVerify(input, d.decode(parts[2]))) {
        return null;
      }
      return new JSONObject(new String(d.decode(parts[1]), StandardCharsets.UTF_8));
    } catch (Exception e) {
      return null;
    }
  }

  // ---- a self-signed certificate for the key, for the PFX files handed out --------------------

  static X509Certificate certificate(String commonName) throws Exception {
    byte[] name = der(0x30, der(0x31, der(0x30, new byte[] {6, 3, 0x55, 4, 3},
        der(0x0c, commonName.getBytes(StandardCharsets.UTF_8)))));
    byte[] algorithm = der(0x30, new byte[] {6, 9, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 1, 1, 0x0b},
        new byte[] {5, 0});
    long now = System.currentTimeMillis();
    byte[] validity = der(0x30, der(0x17, utcTime(now - 60000L)), der(0x17, utcTime(now + 3650L * 86400000L)));
    byte[] serial = der(0x02, new BigInteger(63, RANDOM).add(BigInteger.ONE).toByteArray());
    byte[] tbs = der(0x30, der(0xa0, der(0x02, new byte[] {2})), serial, algorithm, name, validity, name,
        keys.getPublic().getEncoded());
    byte[] signature = rsaSign(tbs);
    byte[] bits = new byte[signature.length + 1];
    System.arraycopy(signature, 0, bits, 1, signature.length);
    byte[] cert = der(0x30, tbs, algorithm, der(0x03, bits));
    return (X509Certificate) CertificateFactory.getInstance("X.509")
        .generateCertificate(new ByteArrayInputStream(cert));
  }

  private static byte[] utcTime(long millis) {
    SimpleDateFormat f = new SimpleDateFormat("yyMMddHHmmss'Z'");
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    return f.format(new Date(millis)).getBytes(StandardCharsets.US_ASCII);
  }

  /** One DER element: tag, definite length, then the parts. */
  private static byte[] der(int tag, byte[]... parts) {
    ByteArrayOutputStream content = new ByteArrayOutputStream();
    for (byte[] p : parts) {
      content.writeBytes(p);
    }
    int len = content.size();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(tag);
    if (len < 128) {
      out.write(len);
    } else {
      byte[] l = BigInteger.valueOf(len).toByteArray();
      int skip = l[0] == 0 ? 1 : 0;
      out.write(0x80 | (l.length - skip));
      out.write(l, skip, l.length - skip);
    }
    out.writeBytes(content.toByteArray());
    return out.toByteArray();
  }
}
