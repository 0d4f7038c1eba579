package FenraRel;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The connection's sign-in, and the OAuth procedures. token gives the bearer token of the
 * connection's AuthScheme: with AuthScheme=OAuth and InitiateOAuth=OFF the given
 * OAuthAccessToken; otherwise the token GoogleAuthProcedure gets, kept in the connection's
 * settings (OAuthAccessToken, OAuthExpiresIn, OAuthTokenTimestamp, OAuthRefreshToken) until it
 * expires. With InitiateOAuth, the OAuthSettingsLocation file keeps these too (read and written
 * under FileReadWriteLock) for the next connection. As a Task it runs GetOAuthAuthorizationURL
 * and GetOAuthAccessToken (which RefreshOAuthAccessToken also calls).
 */
public class GoogleSignIn implements Task
{
  /** The scope asked for when Scope is not set: every API the driver uses. */
  static final String DEFAULT_SCOPE = "https://www.googleapis.com/auth/cloud-platform";
  /**
   * The settings kept in the file, under these names.
   */
  private static final String[] SAVED = { "OAuthAccessToken", "OAuthRefreshToken", "OAuthExpiresIn", "OAuthTokenTimestamp" };
  /** Procedure inputs and the context parameters they set. */
  private static final String[][] INPUTS = { { "Scope", "scope" }, { "CallbackURL", "callback_url" }, { "CallbackURL", "redirect_uri" },
    { "Prompt", "prompt" }, { "AccessType", "access_type" }, { "State", "state" }, { "AuthMode", "authmode" }, { "Verifier", "code" },
    { "OAuthRefreshToken", "refreshToken" }, { "grant_type", "grant_type" }, { "response_type", "response_type" } };

  private final String operation;

  public GoogleSignIn(String operation)
  {
    this.operation = operation;
  }

  public void execute(TaskContext connection, TaskConfig config, TaskOutput output) throws StorageException
  {
    // Built before branching, so both operations see the connection's settings and the procedure's
    // inputs.
    AuthContext context = context(connection, config, output);
    // Only this operation skips getting a token; every other one gets one and returns a single
    // row.
    if (this.operation.equalsIgnoreCase("GetOAuthAuthorizationURL")) {
      new OAuth2RequestHandler().authenticate(context);
      return;
    }
    new GoogleAuthProcedure().authenticate(context);
    // authtoken, refresh_token and expires_in are the names the sign-in code leaves its results
    // under.
    output.setColumn("OAuthAccessToken", context.getParam("authtoken"));
    output.setColumn("OAuthRefreshToken", context.getParam("refresh_token"));
    output.setColumn("ExpiresIn", context.getParam("expires_in"));
    output.commitRow();
  }

  /** The bearer token of the connection (one sign-in at a time per connection). */
  public static String token(TaskContext connection) throws StorageException
  {
    // Locked on the connection, so a second concurrent call waits and then finds the token the
    // first one stored.
    synchronized (connection) {
      return signIn(connection);
    }
  }

  private static String signIn(TaskContext connection) throws StorageException
  {
    // AuthScheme defaults to OAuth and InitiateOAuth to OFF; both compare without regard to case.
    boolean oauth = ConfigUtils.equalsIgnoreCase(ConfigUtils.defaultIfEmpty(connection.getProperty("authscheme"), "OAuth"), "OAuth");
    boolean initiate = !ConfigUtils.equalsIgnoreCase(ConfigUtils.defaultIfEmpty(connection.getProperty("initiateoauth"), "OFF"), "OFF");
    // The file is used only with InitiateOAuth; a blank OAuthSettingsLocation means no file.
    String file = initiate ? location(connection.getProperty("oauthsettingslocation")) : null;
    // A token already on the connection wins: the file is read only when OAuthAccessToken is
    // blank, and its empty values overwrite nothing.
    if (!ConfigUtils.isBlank(file) && ConfigUtils.isBlank(connection.getProperty("oauthaccesstoken"))) {
      Properties saved = read(file);
      for (int i = 0; i < SAVED.length; i++) {
        if (!ConfigUtils.isEmpty(saved.getProperty(SAVED[i]))) {
          connection.setProperty(SAVED[i], saved.getProperty(SAVED[i]));
        }
      }
    }
    String token = connection.getProperty("oauthaccesstoken");
    // OAuth without InitiateOAuth never signs in: the given token is returned without any expiry
    // check.
    if (oauth && !initiate) {
      if (ConfigUtils.isBlank(token)) {
        throw new StorageException("Authentication", "OAuthAccessToken must be set to read from Google Cloud Storage, or InitiateOAuth to sign in.");
      }
      return token;
    }
    long expiresIn = ConfigUtils.toInt(connection.getProperty("oauthexpiresin"), -1);
    long since = parseLong(connection.getProperty("oauthtokentimestamp"));
    // Reused unless expiry and timestamp are both known and passed; expiresIn is a long, so the
    // product cannot overflow an int. Example: OAuthExpiresIn 3600 and timestamp 1000000 keep it
    // until millisecond 4600000.
    if (!ConfigUtils.isBlank(token) && (expiresIn <= 0 || since <= 0 || System.currentTimeMillis() < since + expiresIn * 1000)) {
      return token;
    }
    // Reached by every other scheme, and by OAuth with InitiateOAuth when the token is missing or
    // expired.
    AuthContext context = context(connection, null, null);
    new GoogleAuthProcedure().authenticate(context);
    connection.setProperty("oauthaccesstoken", context.getParam("authtoken"));
    connection.setProperty("oauthexpiresin", context.getParam("expires_in"));
    // Taken after the sign-in returns, so the expiry counts from slightly after the token was
    // issued.
    connection.setProperty("oauthtokentimestamp", String.valueOf(System.currentTimeMillis()));
    // A refresh that returns no new refresh token keeps the old one.
    if (!ConfigUtils.isEmpty(context.getParam("refresh_token"))) {
      connection.setProperty("oauthrefreshtoken", context.getParam("refresh_token"));
    }
    // Only non-empty settings are saved, and the file is rewritten whole.
    if (!ConfigUtils.isBlank(file)) {
      Properties saved = new Properties();
      for (int i = 0; i < SAVED.length; i++) {
        if (!ConfigUtils.isEmpty(connection.getProperty(SAVED[i]))) {
          saved.setProperty(SAVED[i], connection.getProperty(SAVED[i]));
        }
      }
      write(file, saved);
    }
    return context.getParam("authtoken");
  }

  /**
   * The settings file's path: %APPDATA% is the APPDATA environment variable (the user's home
   * when it is not set), and \\ separates folders as / does; its folder is made when missing.
   */
  private static String location(String setting)
  {
    if (ConfigUtils.isBlank(setting)) {
      return null;
    }
    String appData = ConfigUtils.defaultIfEmpty(System.getenv("APPDATA"), System.getProperty("user.home"));
    // Example: %APPDATA%\\x\\s.txt with APPDATA unset and home /home/u becomes /home/u/x/s.txt.
    java.io.File file = new java.io.File(setting.replace("%APPDATA%", appData).replace('\\', java.io.File.separatorChar));
    if (file.getParentFile() != null) {
      // Made here so the later write can create the file in it.
      file.getParentFile().mkdirs();
    }
    return file.getPath();
  }

  private static long parseLong(String value)
  {
    try {
      // -1 for a missing or non-numeric value, which the expiry check treats as unknown.
      return value == null ? -1 : Long.parseLong(value.trim());
    } catch (NumberFormatException e) {
      return -1;
    }
  }

  /**
   * The context of a sign-in: the connection's AuthScheme, client, scope (by default every API the
   * driver uses), callback, tokens and OAuthJWT key as the sign-in code names them, then the
   * procedure's inputs (their defaults when not given).
   */
  static AuthContext context(TaskContext connection, TaskConfig inputs, TaskOutput output)
  {
    AuthContext context = new AuthContext(connection, output);
    String scheme = ConfigUtils.defaultIfEmpty(connection.getProperty("authscheme"), "OAuth");
    String certType = ConfigUtils.defaultIfEmpty(connection.getProperty("oauthjwtcerttype"), "USER");
    String[][] settings = { { "AuthScheme", scheme }, { "client_id", connection.getProperty("oauthclientid") },
      { "client_secret", connection.getProperty("oauthclientsecret") }, { "scope", ConfigUtils.defaultIfEmpty(connection.getProperty("scope"), DEFAULT_SCOPE) },
      { "callback_url", connection.getProperty("callbackurl") }, { "redirect_uri", ConfigUtils.defaultIfEmpty(connection.getProperty("callbackurl"), "http://127.0.0.1/") },
      { "refreshToken", connection.getProperty("oauthrefreshtoken") }, { "code", ConfigUtils.isBlank(connection.getProperty("oauthrefreshtoken")) ? connection.getProperty("oauthverifier") : null },
      { "authmode", ConfigUtils.isBlank(connection.getProperty("oauthrefreshtoken")) && ConfigUtils.isBlank(connection.getProperty("oauthverifier"))
        && ConfigUtils.equalsIgnoreCase(connection.getProperty("initiateoauth"), "GETANDREFRESH") ? "APP" : "WEB" },
      { "access_type", "offline" }, { "oauth_use_jwt", String.valueOf(ConfigUtils.equalsIgnoreCase(scheme, "OAuthJWT")) },
      { "jwt_cert_store", connection.getProperty("oauthjwtcert") }, { "jwt_cert_store_type", certType },
      { "jwt_cert_store_password", connection.getProperty("oauthjwtcertpassword") },
      { "jwt_cert_subject", ConfigUtils.defaultIfEmpty(connection.getProperty("oauthjwtcertsubject"), "*") },
      { "jwt_subject", connection.getProperty("oauthjwtsubject") }, { "jwt_issuer", connection.getProperty("oauthjwtissuer") },
      { "use_google_json_key", String.valueOf(certType.toUpperCase().startsWith("GOOGLEJSON")) } };
    // Null values are passed on as they are.
    for (int i = 0; i < settings.length; i++) {
      context.setParam(settings[i][0], settings[i][1]);
    }
    // token passes no inputs, so procedure inputs apply only when run as a Task.
    if (inputs != null) {
      for (ColumnInfo input : inputs.getTableSchema().getInputs()) {
        // Missing inputs take their schema defaults, written into inputs itself, before the
        // mapping below reads them.
        if (inputs.getParameter(input.getName()) == null && input.getProperty("default") != null) {
          inputs.setParameter(input.getName(), input.getProperty("default"));
        }
      }
      // A non-empty input overrides the connection's value set above; CallbackURL sets both
      // callback_url and redirect_uri.
      for (int i = 0; i < INPUTS.length; i++) {
        if (!ConfigUtils.isEmpty(inputs.getParameter(INPUTS[i][0]))) {
          context.setParam(INPUTS[i][1], inputs.getParameter(INPUTS[i][0]));
        }
      }
    }
    return context;
  }

  /** The saved OAuth settings (none when the file is empty or new). */
  private static Properties read(String file) throws StorageException
  {
    FileReadWriteLock lock = new FileReadWriteLock(file);
    // Acquired before the try, and released in finally even when reading fails.
    lock.acquireReadLock(10000);
    try {
      Properties saved = new Properties();
      FileInputStream in = new FileInputStream(file);
      try {
        saved.load(in);
      } finally {
        in.close();
      }
      return saved;
    } catch (IOException e) {
      throw new StorageException("OAuthSettingsLocation", "The OAuth settings file " + file + " could not be read: " + ErrorUtils.getMessage(e), e);
    } finally {
      lock.releaseReadLock();
    }
  }

  private static void write(String file, Properties saved) throws StorageException
  {
    FileReadWriteLock lock = new FileReadWriteLock(file);
    // Acquired before the try, and released in finally even when writing fails.
    lock.acquireWriteLock(10000);
    try {
      FileOutputStream out = new FileOutputStream(file);
      try {
        saved.store(out, "OAuth settings of the Google Cloud Storage driver");
      } finally {
        out.close();
      }
    } catch (IOException e) {
      throw new StorageException("OAuthSettingsLocation", "The OAuth settings file " + file + " could not be written: " + ErrorUtils.getMessage(e), e);
    } finally {
      lock.releaseWriteLock();
    }
  }
}
