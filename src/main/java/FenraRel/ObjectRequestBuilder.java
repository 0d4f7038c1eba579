package FenraRel;

import java.util.Hashtable;

/**
 * The requests of one object given as gs://bucket/path: its bucket and path, and the uploader of
 * its data, whose chunk size is the ChunkSizeB parameter.
 */
public class ObjectRequestBuilder
{
  private final ConnectionProperties item;
  private final String bucketName;
  private final String objectPath;
  private final Hashtable<String, String> parameters = new Hashtable<String, String>();

  public ObjectRequestBuilder(ConnectionProperties item, TaskConfig settings, String dataPath)
  {
    this.item = item;
    String path = dataPath.startsWith("gs://") ? dataPath.substring(5) : dataPath;
    // The bucket is the text before the first '/', so dataPath must contain a '/' after any
    // prefix.
    this.bucketName = path.substring(0, path.indexOf('/'));
    this.objectPath = path.substring(path.indexOf('/') + 1);
  }

  public void setParameter(String name, String value)
  {
    // Names are lower-cased, so ChunkSizeB matches the "chunksizeb" lookup in any case.
    this.parameters.put(name.toLowerCase(), value);
  }

  public MediaUploader createUploader()
  {
    // Without the parameter, chunks are 5242880 bytes (5 MiB).
    return new MediaUploader((TaskContext)this.item.getObject("connection"), ConfigUtils.toInt(this.parameters.get("chunksizeb"), 5242880));
  }

  public String getObjectPath() { return this.objectPath; }
  public String getBucketName() { return this.bucketName; }
}
