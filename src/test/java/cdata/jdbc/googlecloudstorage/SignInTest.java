/*
 * Signs in with each AuthScheme and proves the token works by running SELECT Name FROM Buckets
 * with it. connect() calls GoogleStandIn.start before opening every connection. OAuth is driven
 * through its browser flow, with code() following the consent redirect and the tokens kept in an
 * OAuthSettingsLocation file. Other tests cover OAuthJWT with JSON, PEM and PFX keys, the GCP
 * instance account, AWS and Azure workload identity, and impersonation through
 * RequestingServiceAccount. The last test checks that sign-in failures come back as SQLException
 * carrying the service's message.
 */
package cdata.jdbc.googlecloudstorage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import standin.GoogleStandIn;

/** Each AuthScheme gets its token from the stand-in, and the token carries a query. */
class SignInTest
{
  static final String BUCKETS = "SELECT Name FROM Buckets";

  /**
   * GoogleStandIn.start runs before every connection, and ProjectId=p goes ahead of the given
   * properties.
   */
  static Connection connect(String props) throws SQLException
  {
    GoogleStandIn.start();
    return DriverManager.getConnection("jdbc:googlecloudstorage:ProjectId=p;" + props);
  }

  /**
   * The result of next() is ignored, so this passes even with no buckets: only the sign-in and the
   * request must succeed, and either failing surfaces as SQLException.
   */
  static void query(String props) throws SQLException
  {
    try (Connection c = connect(props)) {
      c.createStatement().executeQuery(BUCKETS).next();
    }
  }

  /**
   * Reads a JSON document from a /standin/ path, such as a new OAuth client, a service account key
   * or an AWS key.
   */
  static JSONObject standin(String path) throws Exception
  {
    return new JSONObject(StandIn.send("GET", "http://localhost/standin/" + path, ""));
  }

  /**
   * Makes a new OAuth client and returns its id and secret as connection properties, ending in a
   * semicolon so more properties can follow.
   */
  static String client() throws Exception
  {
    JSONObject client = standin("oauth-client");
    return "OAuthClientId=" + client.getString("client_id") + ";OAuthClientSecret=" + client.getString("client_secret") + ";";
  }

  static ResultSet exec(Connection c, String call) throws SQLException
  {
    ResultSet r = c.createStatement().executeQuery(call);
    assertTrue(r.next());
    return r;
  }

  /** The code the consent page sends to the callback of an authorization URL. */
  static String code(String url) throws Exception
  {
    // firstValue(...).get() throws NoSuchElementException when the response has no Location
    // header.
    String location = StandIn.HTTP.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.discarding()).headers().firstValue("Location").get();
    // Cuts the code query value out of the Location header and URL-decodes it; if no code is
    // there, the regex leaves the whole location unchanged.
    return URLDecoder.decode(location.replaceAll(".*[?&]code=([^&]*).*", "$1"), StandardCharsets.UTF_8);
  }

  static Properties load(Path file) throws Exception
  {
    Properties p = new Properties();
    try (FileInputStream in = new FileInputStream(file.toFile())) {
      p.load(in);
    }
    return p;
  }

  @Test
  void oauthSignsInInTheBrowserKeepsTheTokensRefreshesThemAndTakesAVerifier() throws Exception
  {
    String client = client();
    Path file = Files.createTempDirectory("oauth").resolve("OAuthSettings.txt");
    // With GETANDREFRESH and an empty settings file the first query runs the browser sign-in and
    // saves the tokens to the file.
    String props = "AuthScheme=OAuth;InitiateOAuth=GETANDREFRESH;" + client + "OAuthSettingsLocation=" + file + ";";
    query(props);
    Properties saved = load(file);
    assertNotNull(saved.getProperty("OAuthRefreshToken"));
    query(props);
    // A second query with the saved tokens leaves the file unchanged, so no new sign-in or refresh
    // took place.
    assertEquals(saved, load(file));
    // Marks the saved token as expired with timestamp 1, so REFRESH must use the refresh token and
    // write a new access token.
    saved.setProperty("OAuthAccessToken", "expired");
    saved.setProperty("OAuthTokenTimestamp", "1");
    try (FileOutputStream out = new FileOutputStream(file.toFile())) {
      saved.store(out, null);
    }
    query(props.replace("GETANDREFRESH", "REFRESH"));
    assertNotEquals("expired", load(file).getProperty("OAuthAccessToken"));

    // Headless sign-in takes three steps: one connection fetches the authorization URL, its code
    // is taken from the redirect, and OAuthVerifier hands the code to a second connection that
    // saves the tokens in another file.
    Path headless = file.resolveSibling("Headless.txt");
    try (Connection c = connect(client)) {
      String code = code(exec(c, "EXEC GetOAuthAuthorizationURL").getString("URL"));
      query("AuthScheme=OAuth;InitiateOAuth=REFRESH;" + client + "OAuthVerifier=" + code + ";OAuthSettingsLocation=" + headless + ";");
    }
    assertNotNull(load(headless).getProperty("OAuthRefreshToken"));
  }

  @Test
  void oauthProceduresGiveTheUrlTheTokensAndARefreshedToken() throws Exception
  {
    try (Connection c = connect(client())) {
      // The callback URL and state are placed in the authorization URL, and access_type=offline
      // asks for a refresh token.
      String url = exec(c, "EXEC GetOAuthAuthorizationURL CallbackURL = 'http://127.0.0.1:8765/', State = 's1'").getString("URL");
      assertTrue(url.startsWith("https://accounts.google.com/o/oauth2/auth?") && url.contains("access_type=offline") && url.contains("state=s1"), url);
      // AuthMode WEB exchanges the code for tokens, and the callback URL has to match the one in
      // the authorization URL.
      ResultSet tokens = exec(c, "EXEC GetOAuthAccessToken AuthMode = 'WEB', Verifier = '" + code(url) + "', CallbackURL = 'http://127.0.0.1:8765/'");
      assertNotNull(tokens.getString("OAuthAccessToken"));
      // The refresh yields a different access token, which then works on its own as
      // OAuthAccessToken.
      String refreshed = exec(c, "EXEC RefreshOAuthAccessToken OAuthRefreshToken = '" + tokens.getString("OAuthRefreshToken") + "'").getString("OAuthAccessToken");
      assertNotEquals(tokens.getString("OAuthAccessToken"), refreshed);
      query("OAuthAccessToken=" + refreshed);
    }
  }

  @Test
  void oauthJwtSignsWithTheKeyOfEachStoreType() throws Exception
  {
    // One service account serves all three store types: the JSON key file, its private_key as a
    // PEM file, and a PKCS#12 file for the same account.
    JSONObject key = standin("service-account?name=jwt-signer");
    Path dir = Files.createTempDirectory("jwt");
    Path json = Files.writeString(dir.resolve("key.json"), key.toString());
    Path pem = Files.writeString(dir.resolve("key.pem"), key.getString("private_key"));
    Path pfx = Files.write(dir.resolve("key.p12"), StandIn.HTTP.send(HttpRequest.newBuilder(URI.create("http://localhost/standin/service-account?name=jwt-signer&format=p12")).build(),
      HttpResponse.BodyHandlers.ofByteArray()).body());
    String jwt = "AuthScheme=OAuthJWT;OAuthJWTIssuer=" + key.getString("client_email") + ";";
    query("AuthScheme=OAuthJWT;OAuthJWTCertType=GOOGLEJSON;OAuthJWTCert=" + json + ";");
    // The PEM and PFX cases name the account through OAuthJWTIssuer.
    query(jwt + "OAuthJWTCertType=PEMKEY_FILE;OAuthJWTCert=" + pem + ";OAuthJWTCertSubject=*;");
    String pfxProps = jwt + "OAuthJWTCertType=PFXFILE;OAuthJWTCert=" + pfx + ";OAuthJWTCertPassword=notasecret;OAuthJWTCertSubject=";
    // The subject CN built from the first eight characters of client_id selects the certificate,
    // while CN=nobody matches none and gives the error below.
    query(pfxProps + "CN=" + key.getString("client_id").substring(0, 8) + ";");
    SQLException e = assertThrows(SQLException.class, () -> query(pfxProps + "CN=nobody;"));
    assertTrue(e.getMessage().contains("Cannot find specified certificate."), e.getMessage());
  }

  @Test
  void gcpInstanceAccountTakesTheTokenOfTheMetadataServer() throws Exception
  {
    // No key or client is passed; the scheme alone is enough for the query to succeed.
    query("AuthScheme=GCPInstanceAccount;");
  }

  @Test
  void workloadIdentityExchangesTheAwsAndAzureSubjectTokensAtSts() throws Exception
  {
    // These federation pool settings are shared by the AWS and Azure cases.
    String pool = "WorkloadProjectId=123456789012;WorkloadPoolId=pool;WorkloadProviderId=provider;";
    JSONObject aws = standin("aws-key");
    // The other cloud's properties are nested in braces, so their semicolons do not end the outer
    // property.
    query("AuthScheme=AWSWorkloadIdentity;" + pool + "AWSWorkloadIdentityConfig={AuthScheme=AwsRootKeys;AccessKey=" + aws.getString("AccessKeyId")
      + ";SecretKey=" + aws.getString("SecretAccessKey") + ";Region=eu-west-1};");
    JSONObject azure = standin("azure-app");
    query("AuthScheme=AzureWorkloadIdentity;" + pool + "AzureWorkloadIdentityConfig={AuthScheme=AzureServicePrincipal;AzureTenant=" + azure.getString("tenant")
      + ";OAuthClientId=" + azure.getString("client_id") + ";OAuthClientSecret=" + azure.getString("client_secret") + ";AzureResource=api://gcs-pool};");
    // Sets azure.imds.host to localhost before the AzureMSI case and never clears it, so it stays
    // set for the rest of this JVM.
    System.setProperty("azure.imds.host", "localhost");
    query("AuthScheme=AzureWorkloadIdentity;" + pool + "AzureWorkloadIdentityConfig={AuthScheme=AzureMSI;AzureResource=api://gcs-pool};");
  }

  @Test
  void requestingServiceAccountSwapsTheTokenThroughTheDelegates() throws Exception
  {
    String target = standin("service-account?name=target-account").getString("client_email");
    String delegate = standin("service-account?name=delegate-account").getString("client_email");
    // The token for target is obtained through delegate, and an unknown delegate is refused with
    // Invalid delegate.
    query("AuthScheme=GCPInstanceAccount;RequestingServiceAccount=" + target + ";DelegatedServiceAccounts=" + delegate + ";");
    SQLException e = assertThrows(SQLException.class, () -> query("AuthScheme=GCPInstanceAccount;RequestingServiceAccount=" + target
      + ";DelegatedServiceAccounts=nobody@p.iam.gserviceaccount.com;"));
    assertTrue(e.getMessage().contains("Invalid delegate"), e.getMessage());
  }

  @Test
  void signInFailuresAreSqlExceptionsWithTheMessage() throws Exception
  {
    // A fresh, empty settings file means GETANDREFRESH must sign in, and it fails first on the
    // missing client id and secret.
    String file = "OAuthSettingsLocation=" + Files.createTempDirectory("oauth").resolve("OAuthSettings.txt") + ";";
    assertEquals("Both the OAuth Client Id and Client Secret must be specified.",
      assertThrows(SQLException.class, () -> query("AuthScheme=OAuth;InitiateOAuth=GETANDREFRESH;" + file)).getMessage());
    Path pfx = Files.write(Files.createTempFile("key", ".p12"), StandIn.HTTP.send(HttpRequest.newBuilder(URI.create(
      "http://localhost/standin/service-account?name=jwt-signer&format=p12")).build(), HttpResponse.BodyHandlers.ofByteArray()).body());
    // A wrong PFX password fails while the key is being decoded.
    assertTrue(assertThrows(SQLException.class, () -> query("AuthScheme=OAuthJWT;OAuthJWTCertType=PFXFILE;OAuthJWTCert=" + pfx
      + ";OAuthJWTCertPassword=wrong;OAuthJWTIssuer=a@p.iam.gserviceaccount.com;")).getMessage().contains("Error decoding key: The specified password is not correct."));
    // A refresh token that the service refuses gives invalid_grant, with the service's description
    // in the message.
    String refused = assertThrows(SQLException.class, () -> query("AuthScheme=OAuth;InitiateOAuth=REFRESH;" + client() + file + "OAuthRefreshToken=1//revoked;")).getMessage();
    assertTrue(refused.contains("invalid_grant") && refused.contains("Token has been expired or revoked."), refused);
  }
}
