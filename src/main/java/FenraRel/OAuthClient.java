/*
 * Gets an OAuth 2.0 access token by POSTing a form to the state's token endpoint and copies the
 * answer into the OAuthParams state. The grant is CODE (the default), REFRESH, CLIENT or PASSWORD.
 * In APP mode a missing code is first fetched through browse, which starts a one-shot HTTP
 * listener on the callback address, opens the authorization URL from OAuthUrlFactory in a browser
 * and reads the code from the redirected request. The state is shared by these steps: browse can
 * rewrite its redirect URI, and the token request must then send that same URI.
 */
package FenraRel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Gets OAuth 2.0 tokens at a token endpoint (RFC 6749): an authorization code (in APP mode first
 * taken from the browser at the callback URL), a refresh token, client credentials or a password
 * grant. The fields of the answer other than the access token go to the state's parameters.
 */
public class OAuthClient
{
  /** The time-out of the action must be a number of seconds. */
  public static void validateSettings(StorageObject action) throws StorageException
  {
    // A missing value falls back to -1 and is rejected, as is any negative number; 0 is accepted.
    if (ConfigUtils.toInt(action.get("timeout"), -1) < 0) {
      throw new WrappedException("timeout should be a number of seconds.");
    }
  }

  public static boolean isVersion1(StorageObject action)
  {
    return ConfigUtils.matches(action.get("OAuthVersion"), "1.0");
  }

  /** OAuth 1.0 has no Google service to sign in to. */
  public static void requestTokenV1(OAuthParams state, ActionCommand command, boolean failOnError) throws StorageException
  {
    // Always throws, so callers can only use version 2.0.
    throw new WrappedException("OAuth 1.0 is not supported; set OAuthVersion to 2.0.");
  }

  /** Gets the token of the state's grant; mode 1 (APP) takes a missing code from the browser first. */
  public static void requestTokenV2(OAuthParams state, ActionCommand command, boolean failOnError, int mode) throws StorageException
  {
    String grant = ConfigUtils.defaultIfEmpty(state.getGrantType(), "CODE").toUpperCase();
    // The code is fetched before the form is built, because browse may change the redirect URI
    // that the form must repeat.
    if (mode == 1 && grant.equals("CODE") && ConfigUtils.isEmpty(state.getVerifier())) {
      state.setVerifier(browse(state, command));
    }
    // Each param call skips empty values, so a missing refresh token, user or PKCE verifier leaves
    // its field out of the form.
    StringBuilder form = new StringBuilder();
    if (grant.equals("REFRESH")) {
      param(form, "grant_type", "refresh_token");
      param(form, "refresh_token", state.getRefreshToken());
    } else if (grant.equals("CLIENT")) {
      param(form, "grant_type", "client_credentials");
    } else if (grant.equals("PASSWORD")) {
      param(form, "grant_type", "password");
      param(form, "username", command.getInput("user"));
      param(form, "password", command.getInput("password"));
    } else {
      param(form, "grant_type", "authorization_code");
      param(form, "code", state.getVerifier());
      param(form, "redirect_uri", state.getRedirectUri());
      // The verifier was stored on the state when OAuthUrlFactory built the authorization URL with
      // PKCE, so both requests carry the same one.
      param(form, "code_verifier", state.isUsePkce() ? state.getPkceVerifier() : null);
    }
    String basic = null;
    if (ConfigUtils.equalsIgnoreCase(state.getTokenAuthMode(), "useBasicAuthToGetToken")) {
      // With Basic auth, the id and the secret are each form-encoded before they are joined with
      // ':' and Base64-encoded, and they are then left out of the form body.
      basic = "Basic " + Base64.getEncoder().encodeToString((ConfigUtils.encodeValue(state.getClientId()) + ":"
        + ConfigUtils.encodeValue(state.getClientSecret())).getBytes(StandardCharsets.UTF_8));
    } else {
      param(form, "client_id", state.getClientId());
      param(form, "client_secret", state.getClientSecret());
    }
    JSONObject answer;
    try {
      answer = post((TaskContext)command.getAttribute("connection"), state.getAccessTokenUrl(), form.toString(), basic);
    } catch (StorageException e) {
      if (failOnError) {
        throw e;
      }
      // When failOnError is false, a failed POST leaves the state's token and parameters
      // unchanged.
      return;
    }
    state.setAccessToken(answer.optString("access_token", null));
    Hashtable<String, String> params = state.getParameters();
    for (String name : answer.keySet()) {
      if (!name.equals("access_token")) {
        // Every other field is stored as text, so a numeric expires_in of 3600 becomes "3600" in
        // the parameters.
        params.put(name, String.valueOf(answer.get(name)));
      }
    }
  }

  static void param(StringBuilder form, String name, String value)
  {
    if (!ConfigUtils.isEmpty(value)) {
      // Joins the pairs with '&' only after the first, so "grant_type=client_credentials" then
      // becomes "grant_type=client_credentials&client_id=...".
      form.append(form.length() == 0 ? "" : "&").append(name).append('=').append(ConfigUtils.encodeValue(value));
    }
  }

  /** POSTs a form to a token endpoint; the JSON answer. */
  static JSONObject post(TaskContext connection, String url, String form, String authorization) throws StorageException
  {
    StorageRequest request = new StorageRequest(connection);
    request.setUrl(url);
    request.setAuthorization(authorization);
    request.setBody("application/x-www-form-urlencoded", form.getBytes(StandardCharsets.UTF_8));
    request.setAccept("application/json");
    request.setJsonResponse(true);
    request.setResponseFields("access_token,refresh_token,id_token");
    JsonResponse answer = new JsonResponse();
    answer.setText(new HttpTransport().sendForPath(new HttpRequest(request), "POST"));
    answer.parse();
    // The parsed answer is read back from its "/json" node, which is returned as the token
    // endpoint's JSON object.
    answer.selectPath("/json");
    return (JSONObject)answer.getSelected();
  }

  /**
   * Opens the authorization URL in the browser and waits at the callback URL (http, on this
   * machine; a free port when it names none) for the code, within the connection's Timeout.
   */
  static String browse(OAuthSettings state, RequestContext context) throws StorageException
  {
    TaskContext connection = (TaskContext)context.getAttribute("connection");
    int seconds = connection == null ? 60 : ConfigUtils.toInt(connection.getProperty("timeout"), 60);
    URI callback = URI.create(ConfigUtils.defaultIfEmpty(state.getRedirectUri(), "http://127.0.0.1/"));
    ServerSocket server = null;
    try {
      // A callback URI without a port gives -1, which Math.max turns into 0 so the system picks a
      // free port; the backlog is 1 and the listener binds only to the callback's host.
      server = new ServerSocket(Math.max(callback.getPort(), 0), 1, InetAddress.getByName(callback.getHost()));
      if (callback.getPort() < 0) {
        state.setRedirectUri(callback.getScheme() + "://" + callback.getHost() + ":" + server.getLocalPort()
          + (callback.getRawPath() == null || callback.getRawPath().length() == 0 ? "/" : callback.getRawPath()));
      }
      String url = OAuthUrlFactory.buildUrl(state, context, true);
      context.logStatus("Opening the authorization URL in the browser", url);
      openBrowser(url);
      // The time-out applies to each accept, so every request that carries neither a code nor an
      // error restarts the wait.
      server.setSoTimeout(seconds * 1000);
      while (true) {
        Socket socket = server.accept();
        try {
          String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
          // From a request line such as "GET /cb?code=abc&state=x HTTP/1.1", the text after '?' up
          // to the first space gives "code=abc&state=x". An empty stream gives "".
          String query = line == null || line.indexOf('?') < 0 ? "" : line.substring(line.indexOf('?') + 1).split(" ")[0];
          String code = queryValue(query, "code");
          String error = queryValue(query, "error");
          OutputStream out = socket.getOutputStream();
          String page = code != null ? ConfigUtils.defaultIfEmpty(state.getSuccessMessage(), "Authorization complete.")
            : ConfigUtils.defaultIfEmpty(state.getFailureMessage(), "Authorization failed.");
          // A request with neither code nor error, such as a favicon fetch, gets a 404, and the
          // loop keeps listening.
          out.write(("HTTP/1.1 " + (code != null || error != null ? "200 OK" : "404 Not Found") + "\r\nContent-Type: text/html; charset=UTF-8\r\nConnection: close\r\n\r\n<html><body>"
            + page + "</body></html>").getBytes(StandardCharsets.UTF_8));
          out.flush();
          if (code != null) {
            return code;
          }
          if (error != null) {
            throw new StorageException("OAuth", "The authorization was refused: " + error);
          }
        } finally {
          // Each connection is closed after its answer, including when the code is returned or the
          // refusal is thrown.
          socket.close();
        }
      }
    } catch (SocketTimeoutException e) {
      throw new StorageException("OAuth", "No authorization code came to " + state.getRedirectUri() + " within " + seconds + " seconds.");
    } catch (java.io.IOException e) {
      throw new StorageException("OAuth", "The OAuth callback at " + state.getRedirectUri() + " failed: " + ErrorUtils.getMessage(e), e);
    } finally {
      try {
        if (server != null) {
          server.close();
        }
      } catch (java.io.IOException e) {
        // closing the listener
      }
    }
  }

  private static String queryValue(String query, String name)
  {
    // The first pair wins, and matching on name plus '=' keeps "code" from matching a "code_x"
    // pair.
    for (String pair : query.split("&")) {
      if (pair.startsWith(name + "=")) {
        // The value is URL-decoded, so "code=a%2Fb" yields "a/b".
        return java.net.URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
      }
    }
    return null;
  }

  /**
   * Opens a URL in the browser: the command in the BROWSER environment variable (the URL is its
   * last argument) when it is set, else the desktop's browser.
   */
  private static void openBrowser(String url) throws StorageException
  {
    try {
      String command = System.getenv("BROWSER");
      if (!ConfigUtils.isBlank(command)) {
        // A BROWSER value such as "firefox --new-window" is split on whitespace, and the URL is
        // added as the last argument.
        java.util.List<String> args = new java.util.ArrayList<String>(java.util.Arrays.asList(command.trim().split("\\s+")));
        args.add(url);
        // The child's output is discarded, so nothing has to read it, and the process is not
        // waited for.
        new ProcessBuilder(args).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
      } else if (java.awt.Desktop.isDesktopSupported() && java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE)) {
        java.awt.Desktop.getDesktop().browse(URI.create(url));
      } else {
        // With no browser available, the URL is put into the error so the user can sign in by hand
        // and pass the code.
        throw new StorageException("OAuth", "No browser can be opened here. Open this URL to sign in, then connect with its code as OAuthVerifier: " + url);
      }
    } catch (java.io.IOException e) {
      throw new StorageException("OAuth", "The browser could not be opened: " + ErrorUtils.getMessage(e), e);
    }
  }
}
