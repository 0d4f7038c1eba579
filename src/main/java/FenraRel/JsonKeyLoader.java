package FenraRel;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;

/**
 * Puts a Google service-account key into a sign-in state: the JSON key (a file, or its text when
 * it starts with "{") gives the PEM private key, and its client_email is the issuer and the
 * email. With usePemKey the store is a PEM key itself.
 */
public class JsonKeyLoader
{
  private final TokenResult result;
  private final String certStore;
  private final boolean usePemKey;

  public JsonKeyLoader(TokenResult result, String certStore, boolean usePemKey)
  {
    this.result = result;
    this.certStore = certStore;
    this.usePemKey = usePemKey;
  }

  public void load() throws StorageException
  {
    // The type is set before either branch, so both kinds of store are PEMKEY_BLOB.
    this.result.setCertStoreType("PEMKEY_BLOB");
    if (this.usePemKey) {
      this.result.setCertStore(this.certStore);
      return;
    }
    try {
      String text = ConfigUtils.nullToEmpty(this.certStore).trim();
      // Text starting with "{" is the key JSON itself; anything else is a file path read as UTF-8.
      if (!text.startsWith("{")) {
        text = new String(Files.readAllBytes(Paths.get(text)), StandardCharsets.UTF_8);
      }
      JSONObject key = new JSONObject(text);
      this.result.setCertStore(key.getString("private_key"));
      this.result.setEmail(key.optString("client_email", null));
      // An issuer already set is kept; client_email only fills an empty one.
      if (ConfigUtils.isEmpty(this.result.getIssuer())) {
        this.result.setIssuer(key.optString("client_email", null));
      }
    } catch (Exception e) {
      throw new StorageException("OAuthJWT", "The Google JSON key " + this.certStore + " could not be read: " + ErrorUtils.getMessage(e), e);
    }
  }
}
