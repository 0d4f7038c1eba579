/*
 * Builds a PATCH of one bucket. The URL is the base URL plus the encoded bucket name, and the
 * metageneration preconditions are added as request fields. Completion only records Success and
 * emits the row.
 */
package FenraRel;

/**
 * The UpdateBucket procedure: PATCH of the bucket's fields given, under the metageneration
 * preconditions; outputs Success.
 */
public class UpdateBucketRequest extends BucketRequestBuilder {
   @Override
   public AclRequest createRequest(TaskContext context) throws StorageException {
      AclRequest request = new AclRequest();
      this.putAclField(request, "ifMetagenerationMatch", this.config.getString("ifMetagenerationMatch"));
      this.putAclField(request, "ifMetagenerationNotMatch", this.config.getString("ifMetagenerationNotMatch"));
      return request;
   }

   @Override
   public String getUrlPath() {
      return ApiConfig.BASE_URL + "/" + UrlEncoder.encode(this.config.getString("bucket"));
   }

   public String getMethod() {
      return "PATCH";
   }

   public void complete(HttpRequest request, byte[] answer) throws StorageException {
      // Success is set for every completed answer; the answer body is not read.
      this.config.put("Success", "true");
      this.config.emit();
   }
}
