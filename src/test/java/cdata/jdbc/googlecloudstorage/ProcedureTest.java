/*
 * Calls the storage procedures through JDBC, both as EXEC text and as CallableStatement calls with
 * positional and named parameters. The procedures covered are object upload, download, delete,
 * copy and move, the bucket and managed folder calls, and URL and blob signing. Each test makes
 * its own bucket with StandIn.bucket, seeds objects with StandIn.upload and opens a connection
 * with StandIn.connect. It then checks the outcome by reading objects and metadata back over the
 * JSON API through object() and json(). Some tests also turn on Verbosity 2 with a Logfile and
 * search the log for the requests that were sent.
 */
package cdata.jdbc.googlecloudstorage;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The storage procedures, called from JDBC against the stand-in. */
class ProcedureTest
{
  /**
   * This is the base of the JSON API's bucket resource, and the object and metadata reads below
   * build on it.
   */
  static final String API = "https://storage.googleapis.com/storage/v1/b/";

  /**
   * Reads an object's bytes as text with alt=media. The name is URL-encoded, so sub/b.txt becomes
   * sub%2Fb.txt and names a single object. The tests expect a missing object to make this throw
   * IllegalStateException.
   */
  static String object(String bucket, String name) throws Exception
  {
    return StandIn.send("GET", API + bucket + "/o/" + URLEncoder.encode(name, "UTF-8") + "?alt=media", "");
  }

  static JSONObject json(String url) throws Exception
  {
    return new JSONObject(StandIn.send("GET", url, ""));
  }

  /**
   * The test fails if there is no first row, so callers can read columns straight away.
   */
  static ResultSet exec(Connection conn, String sql) throws SQLException
  {
    ResultSet rs = conn.createStatement().executeQuery(sql);
    assertTrue(rs.next());
    return rs;
  }

  /**
   * The test fails unless execute throws SQLException with the given text somewhere in its
   * message.
   */
  static void fails(Connection conn, String sql, String message)
  {
    SQLException e = assertThrows(SQLException.class, () -> conn.createStatement().execute(sql));
    assertTrue(e.getMessage().contains(message), e.getMessage());
  }

  @Test
  void uploadObject() throws Exception
  {
    String b = StandIn.bucket("up");
    Path dir = Files.createTempDirectory("up");
    Files.createDirectories(dir.resolve("sub"));
    Files.writeString(dir.resolve("a.txt"), "aaa");
    Files.writeString(dir.resolve("sub/b.txt"), "bb");
    Path log = Files.createTempFile("up", ".log");
    // SimpleUploadLimit of 1000 bytes keeps the small files in a single media request, while the
    // 600000-byte file below goes up in chunks. Verbosity 2 writes the request URLs to the log
    // that is searched afterwards.
    Connection conn = StandIn.connect("SimpleUploadLimit=1000;Logfile=" + log + ";Verbosity=2");
    // A folder given as LocalFilePath uploads every file below it, keeping each file's path
    // relative to that folder.
    conn.createStatement().execute("EXEC UploadObject Bucket = '" + b + "', LocalFilePath = '" + dir + "'");
    assertEquals("bb", object(b, "sub/b.txt"), "a folder's objects keep their relative path");
    assertTrue(Files.readString(log).contains("uploadType=media"), "a small file goes in one request");
    exec(conn, "EXEC UploadObject Bucket = '" + b + "', LocalFilePath = '" + dir.resolve("a.txt") + "', FolderPath = 'f', ContentType = 'text/csv'");
    assertEquals("text/csv", json(API + b + "/o/f%2Fa.txt").getString("contentType"));
    // The second positional parameter takes an InputStream as the content, and ObjectName is then
    // set by name to name the object.
    CallableStatement cs = conn.prepareCall("{call UploadObject(?, ?)}");
    cs.setString(1, b);
    cs.setObject(2, new ByteArrayInputStream("streamed".getBytes(StandardCharsets.UTF_8)));
    cs.setString("ObjectName", "s.txt");
    ResultSet rs = cs.executeQuery();
    assertTrue(rs.next());
    assertEquals("true", rs.getString("Success"));
    assertEquals("streamed", object(b, "s.txt"));
    // ObjectInformationAggregate is a JSON array of rows, each with its own LocalFilePath and
    // ContentType. With no FolderPath the object takes the bare file name b.txt.
    exec(conn, "EXEC UploadObject Bucket = '" + b + "', ObjectInformationAggregate = '[{\"LocalFilePath\": \"" + dir.resolve("sub/b.txt") + "\", \"ContentType\": \"text/x-b\"}]'");
    assertEquals("text/x-b", json(API + b + "/o/b.txt").getString("contentType"));
    // 600000 bytes from Random(1) gives the same content on every run. Above the limit, 256 KiB
    // chunks of 262144, 262144 and 75712 bytes make the three PUT requests counted below.
    byte[] big = new byte[600000];
    new Random(1).nextBytes(big);
    Path file = Files.write(Files.createTempFile("big", ".bin"), big);
    exec(conn, "EXEC UploadObject Bucket = '" + b + "', LocalFilePath = '" + file + "'");
    assertEquals("600000", json(API + b + "/o/" + file.getFileName()).getString("size"));
    // Splitting on the PUT prefix yields one piece more than the number of matches, hence the
    // minus one.
    assertEquals(3, Files.readString(log).split("PUT https://storage.googleapis.com/upload/").length - 1, "three 256 KiB chunks");
    // A missing required parameter fails, and the message names that parameter.
    fails(conn, "EXEC UploadObject Bucket = '" + b + "'", "LocalFilePath is required");
    fails(conn, "EXEC UploadObject LocalFilePath = '" + file + "'", "Bucket is required");
  }

  @Test
  void uploadFolderWithFolderPathAndContentType() throws Exception
  {
    String b = StandIn.bucket("upf");
    Path dir = Files.createTempDirectory("upf");
    Files.createDirectories(dir.resolve("sub"));
    Files.writeString(dir.resolve("a.txt"), "top");
    Files.writeString(dir.resolve("sub/a.txt"), "inner");
    Connection conn = StandIn.connect("");
    // FolderPath is prefixed to each relative path, giving dest/a.txt and dest/sub/a.txt, and
    // ContentType applies to every file in the folder.
    conn.createStatement().execute("EXEC UploadObject Bucket = '" + b + "', LocalFilePath = '" + dir + "', FolderPath = 'dest', ContentType = 'text/x-mine'");
    assertEquals("inner", object(b, "dest/sub/a.txt"), "subfolders are kept under FolderPath");
    assertEquals("text/x-mine", json(API + b + "/o/dest%2Fa.txt").getString("contentType"), "the folder's files carry the given type");
    // The aggregate row names the folder with a trailing separator and takes FolderPath agg from
    // the call, so the same tree appears under agg/.
    conn.createStatement().execute("EXEC UploadObject Bucket = '" + b + "', FolderPath = 'agg', ObjectInformationAggregate = '[{\"LocalFilePath\":\"" + dir + "/\",\"ContentType\":\"text/x-row\"}]'");
    assertEquals("inner", object(b, "agg/sub/a.txt"), "a folder named by an aggregate row keeps its subfolders");
    assertEquals("text/x-row", json(API + b + "/o/agg%2Fa.txt").getString("contentType"));
  }

  @Test
  void downloadObject() throws Exception
  {
    String b = StandIn.bucket("down");
    // This object's name climbs out of any local folder, and the last check of the test uses it.
    StandIn.upload(b, "../evil.txt", "x");
    StandIn.upload(b, "d/one.txt", "one");
    // The sleeps on each side of mid put the update times of the first two objects strictly before
    // it and that of two.txt strictly after it.
    Thread.sleep(20);
    String mid = Instant.now().toString();
    Thread.sleep(20);
    StandIn.upload(b, "two.txt", "tw\u00f6");
    Path dir = Files.createTempDirectory("down");
    Connection conn = StandIn.connect("");
    // With LocalFolderPath the object's path d/one.txt is recreated under the folder, and the row
    // gives the full local path.
    ResultSet rs = exec(conn, "EXEC DownloadObject Bucket = '" + b + "', Object = 'd/one.txt', LocalFolderPath = '" + dir + "'");
    assertEquals("one", Files.readString(dir.resolve("d/one.txt")));
    assertEquals(dir.resolve("d/one.txt").toString(), rs.getString("DownloadedObjectLocalPath"));
    // With no folder the bytes come back in FileData, Base64 by default. ö makes the UTF-8 bytes
    // differ from the characters, and Encoding NONE returns the text as is.
    assertEquals(Base64.getEncoder().encodeToString("tw\u00f6".getBytes(StandardCharsets.UTF_8)), exec(conn, "EXEC DownloadObject Bucket = '" + b + "', Object = 'two.txt'").getString("FileData"));
    assertEquals("tw\u00f6", exec(conn, "EXEC DownloadObject Bucket = '" + b + "', Object = 'two.txt', Encoding = 'NONE'").getString("FileData"));
    List<String> names = new ArrayList<String>();
    // With no Object given, each object updated up to UpdatedEndDate becomes its own row.
    rs = conn.createStatement().executeQuery("EXEC DownloadObject Bucket = '" + b + "', UpdatedEndDate = '" + mid + "'");
    while (rs.next()) {
      names.add(rs.getString("Object"));
    }
    assertEquals(List.of("../evil.txt", "d/one.txt"), names);
    // UpdatedStartDate keeps only the object uploaded after mid.
    assertEquals("two.txt", exec(conn, "EXEC DownloadObject Bucket = '" + b + "', UpdatedStartDate = '" + mid + "'").getString("Object"));
    // Writing ../evil.txt under dir would land outside it, so the procedure refuses with an error
    // that says so.
    fails(conn, "EXEC DownloadObject Bucket = '" + b + "', Object = '../evil.txt', LocalFolderPath = '" + dir + "'", "outside of the local folder");
  }

  @Test
  void deleteObject() throws Exception
  {
    String b = StandIn.bucket("del");
    // The upload goes directly through the JSON API so the test learns the generation number that
    // the delete conditions compare against.
    String generation = new JSONObject(StandIn.send("POST", "https://storage.googleapis.com/upload/storage/v1/b/" + b + "/o?uploadType=media&name=dir%2Fx.txt", "x")).getString("generation");
    Connection conn = StandIn.connect("");
    // IfGenerationNotMatch equal to the current generation fails the precondition, and the
    // service's 412 status shows in the message.
    fails(conn, "EXEC DeleteObject BucketSource = '" + b + "', ObjectSource = 'dir/x.txt', IfGenerationNotMatch = " + generation, "412");
    // With Generation and a matching IfGenerationMatch the delete succeeds, and reading the object
    // afterwards throws.
    assertEquals("true", exec(conn, "EXEC DeleteObject BucketSource = '" + b + "', ObjectSource = 'dir/x.txt', Generation = " + generation + ", IfGenerationMatch = " + generation).getString("Success"));
    assertThrows(IllegalStateException.class, () -> object(b, "dir/x.txt"));
  }

  @Test
  void copyAndMoveObject() throws Exception
  {
    String from = StandIn.bucket("from");
    String to = StandIn.bucket("to");
    StandIn.upload(from, "c/x.txt", "copied");
    Connection conn = StandIn.connect("");
    // Without ObjectDestination the copy keeps the source name c/x.txt in the destination bucket.
    exec(conn, "EXEC CopyObject BucketSource = '" + from + "', ObjectSource = 'c/x.txt', BucketDestination = '" + to + "'");
    assertEquals("copied", object(to, "c/x.txt"));
    // MoveObject writes the object under its new name and removes the source, which the read that
    // throws below confirms.
    exec(conn, "EXEC MoveObject BucketSource = '" + from + "', ObjectSource = 'c/x.txt', BucketDestination = '" + to + "', ObjectDestination = 'moved.txt'");
    assertEquals("copied", object(to, "moved.txt"));
    assertThrows(IllegalStateException.class, () -> object(from, "c/x.txt"));
  }

  @Test
  void bucketsAndManagedFolders() throws Exception
  {
    // Bucket names are global, so a name built from nanoTime in base 36 keeps separate runs from
    // colliding.
    String name = "cb" + Long.toString(System.nanoTime(), 36);
    Connection conn = StandIn.connect("");
    // The allowed ranges are given as one string with " - " between them and arrive as two entries
    // in allowedIpCidrRanges, checked below.
    ResultSet rs = exec(conn, "EXEC CreateBucket Name = '" + name + "', Location = 'EU', UniformBucketLevelAccessEnabled = 'true', IpFilterMode = 'Enabled',"
      + " IpFilterVpcNetworkName = 'projects/p/global/networks/n1', IpFilterVpcNetworkAllowedIpCidrRanges = '10.0.0.0/8 - 172.16.0.0/12'");
    assertEquals(name, rs.getString("Id"));
    JSONObject bucket = json(API + name);
    assertEquals("EU", bucket.getString("location"));
    assertEquals(2, bucket.getJSONObject("ipFilter").getJSONArray("vpcNetworkSources").getJSONObject(0).getJSONArray("allowedIpCidrRanges").length());
    // A terminal storage class is refused unless AutoclassEnabled is true.
    fails(conn, "EXEC CreateBucket Name = 'x" + name + "', AutoclassTerminalStorageClass = 'ARCHIVE'", "AutoclassEnabled must be set to true");
    // Two comma-separated VPC networks with only one group of ranges are refused, because each
    // network needs its own range group.
    fails(conn, "EXEC UpdateBucket Bucket = '" + name + "', IpFilterMode = 'Enabled', IpFilterVpcNetworkName = 'projects/p/global/networks/a, projects/p/global/networks/b',"
      + " IpFilterVpcNetworkAllowedIpCidrRanges = '10.0.0.0/8'", "must have a matching IP range group");
    // IfMetagenerationMatch 1 matches the metageneration of a freshly created bucket, so the
    // update goes through.
    exec(conn, "EXEC UpdateBucket Bucket = '" + name + "', StorageClass = 'NEARLINE', IfMetagenerationMatch = 1");
    exec(conn, "EXEC EnableVersioning Bucket = '" + name + "'");
    bucket = json(API + name);
    assertEquals("NEARLINE", bucket.getString("storageClass"));
    assertTrue(bucket.getJSONObject("versioning").getBoolean("enabled"));
    // The managed folder's Id is the bucket name, then the folder name with a trailing slash
    // added.
    assertEquals(name + "/mf/sub/", exec(conn, "EXEC CreateManagedFolder Bucket = '" + name + "', Name = 'mf/sub'").getString("Id"));
    exec(conn, "EXEC DeleteManagedFolder Bucket = '" + name + "', ManagedFolder = 'mf/sub'");
    // After the delete, reading the folder throws; mf%2Fsub is the encoded folder name.
    assertThrows(IllegalStateException.class, () -> json(API + name + "/managedFolders/mf%2Fsub"));
  }

  @Test
  void signUrlAndBlob() throws Exception
  {
    // Fetches a service account key in the JSON key-file layout and writes it to disk for
    // OAuthJWTCertType GOOGLEJSON.
    JSONObject key = new JSONObject(StandIn.HTTP.send(HttpRequest.newBuilder(URI.create("http://localhost/standin/service-account?name=signer")).build(),
      HttpResponse.BodyHandlers.ofString()).body());
    Path keyFile = Files.writeString(Files.createTempFile("key", ".json"), key.toString());
    String b = StandIn.bucket("sign");
    StandIn.upload(b, "f/a b.txt", "signed");
    Connection conn = StandIn.connect("AuthScheme=OAuthJWT;OAuthJWTCertType=GOOGLEJSON;OAuthJWTCert=" + keyFile);
    // ExpiresIn 1h becomes x-goog-expires=3600 seconds. The object, whose name has a space, is
    // then fetched through the URL alone with no token.
    String url = exec(conn, "EXEC SignURL Bucket = '" + b + "', Object = 'f/a b.txt', ExpiresIn = '1h'").getString("SignedURL");
    assertTrue(url.contains("x-goog-expires=3600"), url);
    assertEquals("signed", StandIn.HTTP.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString()).body());
    Path file = Files.writeString(Files.createTempFile("up", ".txt"), "uploaded");
    // With GetSignedUrl, UploadObject returns a signed URL for the object it just wrote under up/.
    url = exec(conn, "EXEC UploadObject Bucket = '" + b + "', LocalFilePath = '" + file + "', FolderPath = 'up', GetSignedUrl = 'true', ExpiresIn = '10m'").getString("SignedURL");
    assertEquals("uploaded", StandIn.HTTP.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString()).body());
    // SignBlob signs the text with the named account's key, and KeyId must equal the
    // private_key_id in the key file.
    ResultSet rs = exec(conn, "EXEC SignBlob RequestInformation = 'sign this text', ServiceAccountEmail = '" + key.getString("client_email") + "'");
    assertEquals(key.getString("private_key_id"), rs.getString("KeyId"));
    // The PEM header and footer lines are stripped and the MIME decoder skips line breaks. The
    // public key is then rebuilt from the CRT key's modulus and public exponent, so the returned
    // signature can be checked with SHA256withRSA over the same UTF-8 bytes.
    RSAPrivateCrtKey privateKey = (RSAPrivateCrtKey)KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
      Base64.getMimeDecoder().decode(key.getString("private_key").replaceAll("-----[A-Z ]+-----", ""))));
    Signature verify = Signature.getInstance("SHA256withRSA");
    verify.initVerify(KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(privateKey.getModulus(), privateKey.getPublicExponent())));
    verify.update("sign this text".getBytes(StandardCharsets.UTF_8));
    assertTrue(verify.verify(Base64.getDecoder().decode(rs.getString("SignedBlob"))));
  }

  @Test
  void signUrlWithAnHmacKey() throws Exception
  {
    // Makes a service account, then an HMAC key for it, whose accessId and secret are passed to
    // SignURL as parameters.
    JSONObject hmac = SignInTest.standin("hmac-key?serviceAccount=" + SignInTest.standin("service-account?name=hmac-signer").getString("client_email"));
    String b = StandIn.bucket("hmac");
    StandIn.upload(b, "h.txt", "hmac signed");
    CallableStatement cs = StandIn.connect("").prepareCall("{call SignURL(?, ?)}");
    cs.setString(1, b);
    cs.setString(2, "h.txt");
    cs.setString("ExpiresIn", "1h");
    cs.setString("HmacAccessKey", hmac.getString("accessId"));
    cs.setString("HmacSecret", hmac.getString("secret"));
    ResultSet rs = cs.executeQuery();
    assertTrue(rs.next());
    assertEquals("hmac signed", StandIn.HTTP.send(HttpRequest.newBuilder(URI.create(rs.getString("SignedURL"))).build(), HttpResponse.BodyHandlers.ofString()).body());
    // The custom header becomes part of the signature, so the later request must send the same
    // Content-Type header.
    cs.setString("CustomHeaders", "Content-Type=text/plain");
    rs = cs.executeQuery();
    assertTrue(rs.next());
    assertEquals("hmac signed", StandIn.HTTP.send(HttpRequest.newBuilder(URI.create(rs.getString("SignedURL"))).header("Content-Type", "text/plain").build(),
      HttpResponse.BodyHandlers.ofString()).body(), "signed header names are lower case");
  }

  @Test
  void signUrlWithTheConnectionsPfxKey() throws Exception
  {
    // With no HMAC key given, SignURL signs with the connection's PFX key, and OAuthJWTIssuer
    // names the account.
    String email = SignInTest.standin("service-account?name=pfx-signer").getString("client_email");
    Path pfx = Files.write(Files.createTempFile("key", ".p12"), StandIn.HTTP.send(HttpRequest.newBuilder(URI.create(
      "http://localhost/standin/service-account?name=pfx-signer&format=p12")).build(), HttpResponse.BodyHandlers.ofByteArray()).body());
    String b = StandIn.bucket("pfx");
    StandIn.upload(b, "p.txt", "pfx signed");
    CallableStatement cs = StandIn.connect("AuthScheme=OAuthJWT;OAuthJWTCertType=PFXFILE;OAuthJWTCert=" + pfx + ";OAuthJWTCertPassword=notasecret;OAuthJWTIssuer=" + email)
      .prepareCall("{call SignURL(?, ?)}");
    cs.setString(1, b);
    cs.setString(2, "p.txt");
    cs.setString("ExpiresIn", "1h");
    ResultSet rs = cs.executeQuery();
    assertTrue(rs.next());
    assertEquals("pfx signed", StandIn.HTTP.send(HttpRequest.newBuilder(URI.create(rs.getString("SignedURL"))).build(), HttpResponse.BodyHandlers.ofString()).body());
  }

  @Test
  void parameterMetaDataAndRequiredInputs() throws Exception
  {
    Connection conn = StandIn.connect("");
    // DeleteObject declares seven parameters. The second cannot be null, and the third is a
    // nullable BIGINT.
    ParameterMetaData meta = conn.prepareCall("{call DeleteObject(?, ?)}").getParameterMetaData();
    assertEquals(7, meta.getParameterCount());
    assertEquals(ParameterMetaData.parameterNoNulls, meta.isNullable(2));
    assertEquals(ParameterMetaData.parameterNullable, meta.isNullable(3));
    assertEquals(java.sql.Types.BIGINT, meta.getParameterType(3));
    // Leaving out a required parameter fails with its name in the message.
    fails(conn, "EXEC DeleteObject BucketSource = 'b'", "ObjectSource is required");
  }
}
