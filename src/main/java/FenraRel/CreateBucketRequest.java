/*
 * The builder gets its pieces here: project and enableObjectRetention as request fields, then
 * name, location and the hierarchical-namespace flag as JSON body paths. The request is a POST to
 * the bare base URL, and complete turns the service's reply into one output row.
 */
package FenraRel;

import org.json.JSONObject;

/**
 * The CreateBucket procedure: POST of the bucket resource (Name, Location, hierarchical
 * namespace and the common bucket fields) to the connection's project; outputs Success and Id.
 */
public class CreateBucketRequest extends BucketRequestBuilder {
   @Override
   public AclRequest createRequest(TaskContext context) throws StorageException {
      AclRequest request = new AclRequest();
      // The project comes from the connection's projectid property, not from the procedure's
      // inputs.
      this.putAclField(request, "project", context.getProperty("projectid"));
      this.putAclField(request, "enableObjectRetention", this.config.getString("enableObjectRetention"));
      return request;
   }

   @Override
   public String getUrlPath() {
      return ApiConfig.BASE_URL;
   }

   @Override
   public void customizeBucketJson(JsonBody body) throws StorageException {
      this.putStringField(body, "/json/name", this.config.getString("name"));
      this.putStringField(body, "/json/location", this.config.getString("location"));
      this.putBooleanField(body, "/json/hierarchicalNamespace/enabled", this.config.getString("enableHierarchicalNamespace"));
   }

   public String getMethod() {
      return "POST";
   }

   public void complete(HttpRequest request, byte[] answer) throws StorageException {
      this.config.put("Success", "true");
      // optString with a null default yields a null Id, rather than an exception, when the reply
      // has no id.
      this.config.put("Id", new JSONObject(ConfigUtils.bytesToString(answer)).optString("id", null));
      // Emit comes after both columns are set, so the row carries Success and Id together.
      this.config.emit();
   }
}
