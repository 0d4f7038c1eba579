/*
 * Builds an AWS Signature Version 4 Authorization header value from a request's parts and a key
 * pair. sign first assembles the canonical request: method, path, sorted re-encoded query, sorted
 * lowercased headers with tidied values, the signed-header list and the body hash. It then builds
 * the string to sign from the timestamp, the credential scope and that request's hash, and signs
 * it with a key chained through HMAC-SHA256. The private helpers do header lookup,
 * percent-encoding, hashing and hex output; the class has no fields, so no state carries between
 * calls.
 */
package FenraRel;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * AWS Signature Version 4: the Authorization header of a request, signed over its method, path,
 * query, the given headers (x-amz-date among them) and the body's SHA-256.
 */
public class AwsSigner
{
  public static String sign(String service, String accessKey, String secretKey, DateValue now, String region, String method, String url,
    String body, Hashtable<String, String> headers) throws StorageException
  {
    // Any failure inside, from a malformed URL to a missing crypto algorithm, comes out as one
    // StorageException that carries the cause.
    try {
      URI uri = new URI(url);
      List<String> query = new ArrayList<String>();
      if (uri.getRawQuery() != null) {
        // Each pair is decoded and then re-encoded, so a query given raw or already
        // percent-encoded yields the same canonical text; a pair without '=' gets an empty value,
        // so "a&b=1" becomes "a=" and "b=1".
        for (String pair : uri.getRawQuery().split("&")) {
          int eq = pair.indexOf('=');
          String name = java.net.URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
          String value = eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
          query.add(encode(name) + "=" + encode(value));
        }
      }
      // Sorting the encoded "name=value" strings orders the query by name, and by value among
      // repeated names.
      Collections.sort(query);
      List<String> names = new ArrayList<String>();
      for (String name : headers.keySet()) {
        // Names are lowercased for the canonical form; their values are still found in the
        // original table through header, which ignores case.
        names.add(name.toLowerCase());
      }
      Collections.sort(names);
      // An empty or missing path is signed as "/".
      StringBuilder canonical = new StringBuilder(method).append('\n').append(uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath())
        .append('\n').append(String.join("&", query)).append('\n');
      for (String name : names) {
        // Each value is trimmed and inner whitespace runs collapse to one space, so "  a   b " is
        // signed as "a b".
        canonical.append(name).append(':').append(header(headers, name).trim().replaceAll("\\s+", " ")).append('\n');
      }
      String signed = String.join(";", names);
      // The blank line closes the header block; a null body is hashed as the empty string.
      canonical.append('\n').append(signed).append('\n').append(hex(sha256(ConfigUtils.nullToEmpty(body))));
      String date = now.format("yyyyMMdd");
      // The timestamp comes from the x-amz-date header when present, so the signature matches what
      // is sent; otherwise now is formatted. The scope date always comes from now.
      String time = header(headers, "x-amz-date").length() > 0 ? header(headers, "x-amz-date") : now.format("yyyyMMdd'T'HHmmss'Z'");
      String scope = date + "/" + region + "/" + service + "/aws4_request";
      String toSign = "AWS4-HMAC-SHA256\n" + time + "\n" + scope + "\n" + hex(sha256(canonical.toString()));
      // Each HMAC step keys on the previous result, starting from "AWS4" followed by the secret
      // key.
      byte[] key = hmac(("AWS4" + secretKey).getBytes(StandardCharsets.UTF_8), date);
      key = hmac(key, region);
      key = hmac(key, service);
      key = hmac(key, "aws4_request");
      return "AWS4-HMAC-SHA256 Credential=" + accessKey + "/" + scope + ", SignedHeaders=" + signed + ", Signature=" + hex(hmac(key, toSign));
    } catch (Exception e) {
      throw new StorageException("AWS", "The AWS request could not be signed: " + ErrorUtils.getMessage(e), e);
    }
  }

  /**
   * Gives the value of the first key equal to name ignoring case, with null turned into ""; a
   * missing header also gives "".
   */
  private static String header(Hashtable<String, String> headers, String name)
  {
    for (String key : headers.keySet()) {
      if (key.equalsIgnoreCase(name)) {
        return ConfigUtils.nullToEmpty(headers.get(key));
      }
    }
    return "";
  }

  /** RFC 3986 percent-encoding: letters, digits and -_.~ stay. */
  private static String encode(String value)
  {
    // Whatever ConfigUtils.encodeValue emits for space, asterisk and tilde is rewritten into the
    // forms the rule above requires.
    return ConfigUtils.encodeValue(value).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
  }

  private static byte[] sha256(String text) throws GeneralSecurityException
  {
    return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
  }

  private static byte[] hmac(byte[] key, String data) throws GeneralSecurityException
  {
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(key, "HmacSHA256"));
    return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
  }

  private static String hex(byte[] data)
  {
    StringBuilder s = new StringBuilder();
    for (byte b : data) {
      // Masking with 0xff stops negative bytes from sign-extending, so byte -1 prints as "ff";
      // each byte gives exactly two lowercase digits.
      s.append(String.format("%02x", b & 0xff));
    }
    return s.toString();
  }
}
