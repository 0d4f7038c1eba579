/*
 * STAND-IN, not part of the driver: the smallest browser for the OAuth sign-in. The driver runs
 * the command in the BROWSER environment variable with the authorization URL; this one fetches
 * the URL (the stand-in's consent page approves at once) and follows the redirects to the
 * callback URL, as a browser would. The tests set BROWSER to it (pom.xml, surefire).
 */
package standin;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/** Fetches a URL and follows its redirects, to the end. */
public final class StandInBrowser {
  public static void main(String[] args) throws Exception {
    // Only redirects are followed; no page is shown or run.
    HttpClient.newBuilder().followRedirects(HttpClient.Redirect.ALWAYS).build()
        .send(HttpRequest.newBuilder(URI.create(args[0])).build(), HttpResponse.BodyHandlers.discarding());
  }
}
