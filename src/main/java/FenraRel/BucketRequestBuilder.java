/*
 * Builds one storage bucket request from the task's config and sends it. execute gets the
 * query-side AclRequest from the subclass's createRequest and fills its predefined-ACL parameters.
 * It then fills a JsonBody with bucket settings and hands both to an HttpRequest aimed at the
 * subclass's getUrlPath. Each customize hook is empty by default and runs right after the fields
 * it may adjust are written. The put helpers skip empty config values, so only settings that were
 * given reach the body. setBucketFields throws on two inconsistent setting combinations before the
 * HTTP call is made.
 */
package FenraRel;

public abstract class BucketRequestBuilder extends BaseTask implements Task, Executable {
   @Override
   public void execute(TaskContext context, TaskConfig config, TaskOutput output) throws StorageException {
      this.setOutput(output);
      AclRequest request = this.createRequest(context);
      this.setAclFields(request);
      this.customizeAclRequest(request);
      JsonBody body = new JsonBody();
      // The customization hook runs after the config fields are written, so it can adjust them.
      this.setBucketFields(body);
      this.customizeBucketJson(body);
      // Built from the inherited config and client fields; the config parameter of execute is not
      // read here.
      HttpRequest httpRequest = new HttpRequest(this.config, this.client);
      // This hook runs before the body, body root and query are assigned below.
      this.customizeHttpRequest(httpRequest);
      httpRequest.setBody(body.toString());
      // "/json" matches the prefix of every path that setBucketFields writes.
      httpRequest.setBodyRoot("/json");
      // The query string is the AclRequest's text form, after customizeAclRequest has run.
      httpRequest.setQuery(request.toString());
      httpRequest.execute(this.getUrlPath(), this);
   }

   /**
    * The context passed to execute is used only here.
    */
   public abstract AclRequest createRequest(TaskContext context) throws StorageException;

   public abstract String getUrlPath();

   /**
    * Override to change the ACL fields already set by setAclFields; customizeBucketJson and
    * customizeHttpRequest below work the same way for their stages.
    */
   public void customizeAclRequest(AclRequest request) throws StorageException {
   }

   public void customizeBucketJson(JsonBody body) throws StorageException {
   }

   public void customizeHttpRequest(HttpRequest request) throws StorageException {
   }

   /**
    * Each config value keeps its key name as the query parameter name.
    */
   protected void setAclFields(AclRequest request) throws StorageException {
      this.putAclField(request, "predefinedAcl", this.config.getString("predefinedAcl"));
      this.putAclField(request, "predefinedDefaultObjectAcl", this.config.getString("predefinedDefaultObjectAcl"));
   }

   /**
    * Maps flat config keys onto slash paths naming nested members; for example
    * billingRequesterPays goes to /json/billing/requesterPays.
    */
   protected void setBucketFields(JsonBody body) throws StorageException {
      this.putStringField(body, "/json/storageClass", this.config.getString("storageClass"));
      this.putBooleanField(body, "/json/defaultEventBasedHold", this.config.getString("defaultEventBasedHold"));
      this.putBooleanField(body, "/json/billing/requesterPays", this.config.getString("billingRequesterPays"));
      this.putBooleanField(body, "/json/versioning/enabled", this.config.getString("versioningEnabled"));
      String autoclass = this.config.getString("autoclassEnabled");
      String autoclassTerminal = this.config.getString("autoclassTerminalStorageClass");
      // A terminal storage class needs autoclass on, and an empty autoclassEnabled counts as false
      // through the default. For example, a terminal class with autoclassEnabled empty throws,
      // while with autoclassEnabled "true" both autoclass fields are written.
      if (!ConfigUtils.isEmpty(autoclassTerminal) && !ConfigUtils.asBoolean(autoclass, false)) {
         throw ErrorFactory.create("AutoclassEnabled must be set to true when AutoclassTerminalStorageClass is specified.");
      } else {
         this.putBooleanField(body, "/json/autoclass/enabled", autoclass);
         this.putStringField(body, "/json/autoclass/terminalStorageClass", autoclassTerminal);
         this.putStringField(body, "/json/encryption/defaultKmsKeyName", this.config.getString("encryptionDefaultKmsKeyName"));
         this.putStringField(body, "/json/website/mainPageSuffix", this.config.getString("websiteMainPageSuffix"));
         this.putStringField(body, "/json/website/notFoundPage", this.config.getString("websiteNotFoundPage"));
         this.putStringField(body, "/json/logging/logBucket", this.config.getString("loggingLogBucket"));
         this.putStringField(body, "/json/logging/logObjectPrefix", this.config.getString("loggingLogObjectPrefix"));
         // The value is passed as text and tagged LONG, so JsonBody does the numeric conversion.
         this.putLongField(body, "/json/retentionPolicy/retentionPeriod", this.config.getString("retentionPolicyPeriod"));
         this.putStringField(body, "/json/iamConfiguration/publicAccessPrevention", this.config.getString("publicAccessPrevention"));
         this.putBooleanField(body, "/json/iamConfiguration/uniformBucketLevelAccess/enabled", this.config.getString("uniformBucketLevelAccessEnabled"));
         this.putLongField(body, "/json/softDeletePolicy/retentionDurationSeconds", this.config.getString("softDeleteRetentionDurationSeconds"));
         this.putStringField(body, "/json/rpo", this.config.getString("rpo"));
         this.putStringField(body, "/json/ipFilter/mode", this.config.getString("ipFilterMode"));
         this.putBooleanField(body, "/json/ipFilter/allowAllServiceAgentAccess", this.config.getString("ipFilterAllowAllServiceAgentAccess"));
         this.putBooleanField(body, "/json/ipFilter/allowCrossOrgVpcs", this.config.getString("ipFilterAllowCrossOrgVpcs"));
         // A comma-separated list becomes indexed entries, so "a,b" writes
         // allowedIpCidrRanges[0]=a and allowedIpCidrRanges[1]=b.
         this.putStringArrayField(body, "/json/ipFilter/publicNetworkSource/allowedIpCidrRanges", this.config.getString("ipFilterPublicNetworkAllowedIpCidrRanges"));
         String vpcNetwork = this.config.getString("ipFilterVpcNetworkName");
         String vpcRanges = this.config.getString("ipFilterVpcNetworkAllowedIpCidrRanges");
         // The VPC block is written if either setting is present, but ranges without a network
         // name are rejected.
         if (!ConfigUtils.isEmpty(vpcNetwork) || !ConfigUtils.isEmpty(vpcRanges)) {
            if (ConfigUtils.isEmpty(vpcNetwork)) {
               throw ErrorFactory.create("IpFilterVpcNetworkName is required when IpFilterVpcNetworkAllowedIpCidrRanges is specified.");
            }

            // Network names are comma-separated; putVpcNetworkSources checks their count against
            // the range groups.
            String[] networks = ConfigUtils.splitString(vpcNetwork, true, ',', false, true);
            this.putVpcNetworkSources(body, "/json/ipFilter/vpcNetworkSources", networks, vpcRanges);
         }

      }
   }

   /**
    * Skipping empty values leaves an unset setting absent from the body rather than written as
    * empty.
    */
   protected void putStringField(JsonBody body, String resourcePath, String value) throws StorageException {
      if (!ConfigUtils.isEmpty(value)) {
         body.putField(resourcePath, value, FieldType.STRING);
      }
   }

   protected void putLongField(JsonBody body, String resourcePath, String value) throws StorageException {
      if (!ConfigUtils.isEmpty(value)) {
         body.putField(resourcePath, value, FieldType.LONG);
      }
   }

   /**
    * Booleans are parsed here, unlike string and long values, which JsonBody receives as text.
    */
   protected void putBooleanField(JsonBody body, String resourcePath, String value) throws StorageException {
      if (!ConfigUtils.isEmpty(value)) {
         body.putField(resourcePath, ConfigUtils.parseBoolean(value), FieldType.BOOLEAN);
      }
   }

   protected void putStringArrayField(JsonBody body, String resourcePath, String value) throws StorageException {
      if (!ConfigUtils.isEmpty(value)) {
         String[] values = ConfigUtils.splitString(value, true, ',', false, true);

         for(int i = 0; i < values.length; ++i) {
            body.putField(resourcePath + "[" + i + "]", values[i], FieldType.STRING);
         }

      }
   }

   protected void putVpcNetworkSources(JsonBody body, String parentPath, String[] networks, String rangesValue) throws StorageException {
      // Normalizes a missing ranges value to an empty string before it is split.
      if (ConfigUtils.isEmpty(rangesValue)) {
         rangesValue = "";
      }

      String[] groups = ConfigUtils.splitString(rangesValue, true, ',', false, true);
      if (groups.length != networks.length) {
         throw ErrorFactory.create("Each VPC network in IpFilterVpcNetworkName must have a matching IP range group in IpFilterVpcNetworkAllowedIpCidrRanges. Separate groups with commas and separate the ranges within a group with a dash or space, e.g. '10.0.0.0/8 - 172.16.0.0/12, 192.168.0.0/16'.");
      } else {
         for(int i = 0; i < networks.length; ++i) {
            body.putField(parentPath + "[" + i + "]/network", networks[i], FieldType.STRING);
            // Within a group, ranges split on dash or space, and each lands at
            // vpcNetworkSources[i]/allowedIpCidrRanges[j].
            String[] ranges = ConfigUtils.splitString(groups[i], true, new char[]{'-', ' '}, false, true);

            for(int j = 0; j < ranges.length; ++j) {
               body.putField(parentPath + "[" + i + "]/allowedIpCidrRanges[" + j + "]", ranges[j], FieldType.STRING);
            }
         }

      }
   }
}
