package FenraRel;

import org.json.JSONObject;

/**
 * The object an upload makes: its bucket, its path (the object's name in the bucket), the file
 * name its content type is guessed from, whether an existing object may be replaced, and the
 * fields of its resource (custom metadata under "metadata").
 */
public class UploadTarget
{
  private final String bucketName;
  private final String objectPath;
  private final String objectName;
  private final boolean overwrite;
  private final JSONObject resource = new JSONObject();

  public UploadTarget(String bucketName, String objectPath, String objectName, boolean overwrite)
  {
    this.bucketName = bucketName;
    this.objectPath = objectPath;
    this.objectName = objectName;
    this.overwrite = overwrite;
    // The resource's name is the object path, not the file name.
    this.resource.put("name", objectPath);
  }

  public void setProperty(String name, String value, boolean metadata)
  {
    if (metadata) {
      // The metadata object is made on first use; later metadata properties add to it.
      if (this.resource.optJSONObject("metadata") == null) {
        this.resource.put("metadata", new JSONObject());
      }
      this.resource.getJSONObject("metadata").put(name, value);
    } else {
      // Any resource field can be set this way, name too.
      this.resource.put(name, value);
    }
  }

  public String getBucketName() { return this.bucketName; }
  public String getObjectPath() { return this.objectPath; }
  public boolean isOverwrite() { return this.overwrite; }

  /** The content type set, else the one the file name suggests, else null (the service's default). */
  public String getContentType()
  {
    String type = this.resource.optString("contentType", null);
    // Example: "report.html" gives text/html; a name with no known extension gives null.
    return type != null ? type : java.net.URLConnection.guessContentTypeFromName(this.objectName);
  }

  /** The object resource to start a resumable upload with. */
  public JSONObject getResource()
  {
    // A copy made through its JSON text, so adding contentType leaves this target's resource as it
    // was.
    JSONObject resource = new JSONObject(this.resource.toString());
    // A contentType set explicitly wins over the guess, since getContentType reads it first.
    if (getContentType() != null) {
      resource.put("contentType", getContentType());
    }
    return resource;
  }
}
