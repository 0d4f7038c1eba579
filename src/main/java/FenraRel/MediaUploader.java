package FenraRel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Sends an object's data to the storage upload API: data that fits in one chunk in one request
 * (uploadType=media), more as a resumable upload (uploadType=resumable) whose chunks are PUT to
 * the session URL with their Content-Range, each answered with 308 and the Range the service
 * kept, until the last. A chunk is a multiple of 256 KiB, as the service requires.
 */
public class MediaUploader
{
  private static final String UPLOAD_URL = "https://storage.googleapis.com/upload/storage/v1/b/";
  private static final int UNIT = 262144;
  private final TaskContext context;
  private final int chunkSize;

  public MediaUploader(TaskContext context, int chunkSize)
  {
    this.context = context;
    // Rounded down to a multiple of UNIT, at least one UNIT: 600000 gives 524288, and 100000 gives
    // 262144.
    this.chunkSize = Math.max(chunkSize / UNIT, 1) * UNIT;
  }

  public void upload(UploadTarget target, InputStream in) throws Exception
  {
    String url = UPLOAD_URL + UrlEncoder.encode(target.getBucketName()) + "/o?name=" + UrlEncoder.encode(target.getObjectPath())
      + (target.isOverwrite() ? "" : "&ifGenerationMatch=0");
    byte[] chunk = in.readNBytes(this.chunkSize);
    // Reading one chunk ahead shows whether the first chunk is also the last, so data that fits in
    // one chunk goes in a single media request.
    byte[] next = in.readNBytes(this.chunkSize);
    if (next.length == 0) {
      send(url + "&uploadType=media", "POST", target.getContentType(), chunk, null);
      return;
    }
    // The resumable session is opened with the target's resource as JSON; the session URL the
    // chunks go to comes back in Location.
    String session = send(url + "&uploadType=resumable", "POST", "application/json; charset=UTF-8",
      ConfigUtils.toUtf8Bytes(target.getResource().toString()), null).getResponseHeader("Location");
    long offset = 0;
    while (true) {
      boolean last = next.length == 0;
      HttpRequest put = send(session, "PUT", null, chunk, "bytes " + offset + "-" + (offset + chunk.length - 1) + "/" + (last ? String.valueOf(offset + chunk.length) : "*"));
      // Any status other than 308 ends the loop; only 308 asks for more data.
      if (put.getStatusCode() != 308) {
        return;
      }
      // What the service did not keep goes again, ahead of the next chunk.
      String kept = put.getResponseHeader("Range");
      // Range bytes=0-262143 gives committed 262144. A missing Range counts as nothing kept.
      long committed = kept == null ? 0 : Long.parseLong(kept.substring(kept.indexOf('-') + 1)) + 1;
      ByteArrayOutputStream again = new ByteArrayOutputStream();
      // The bytes from committed on are sent again ahead of next, so the following PUT starts at
      // committed.
      again.write(Arrays.copyOfRange(chunk, (int)(committed - offset), chunk.length));
      again.write(next);
      chunk = again.toByteArray();
      offset = committed;
      next = in.readNBytes(this.chunkSize);
    }
  }

  private HttpRequest send(String url, String method, String contentType, byte[] data, String range) throws StorageException
  {
    StorageRequest request = new StorageRequest(this.context);
    request.setUrl(url);
    request.setAuthorization(ProviderOperationCaller.authorization(this.context));
    request.setBody(contentType, data);
    if (range != null) {
      request.addHeader("Content-Range", range);
    }
    HttpRequest exchange = new HttpRequest(request);
    new HttpTransport().send(exchange, method);
    return exchange;
  }
}
