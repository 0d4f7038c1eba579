package FenraRel;

/**
 * The AWS credentials of a workload-identity configuration (AccessKey, SecretKey, the session's
 * SecurityToken and the Region) in a credentials bag.
 */
public class AwsCredentialUtils
{
  /**
   * Both AccessKey and SecretKey must be non-empty; a SecurityToken or Region alone does not count
   * as credentials.
   */
  public static boolean hasCredentials(ParsedCredentialConfig config)
  {
    return !ConfigUtils.isEmpty(config.get("AccessKey")) && !ConfigUtils.isEmpty(config.get("SecretKey"));
  }

  public static void applyCredentials(StorageObject credentials, ParsedCredentialConfig config)
  {
    credentials.setValue("AccessKey", config.get("AccessKey"));
    credentials.setValue("SecretKey", config.get("SecretKey"));
    // The first name is tried first: SecurityToken is used over AWSSessionToken, and Region over
    // AWSRegion, when both are set.
    credentials.setValue("SecurityToken", ConfigUtils.coalesce(config.get("SecurityToken"), config.get("AWSSessionToken")));
    credentials.setValue("Region", ConfigUtils.coalesce(config.get("Region"), config.get("AWSRegion")));
  }

  /** With UseOriginalCredentials on, the given keys sign as they are; logs which key (in full when showKey). */
  public static void applyOriginalCredentials(RequestContext context, TaskContext connection, StorageObject credentials, boolean showKey)
  {
    if (ConfigUtils.toBoolean(credentials.getValue("UseOriginalCredentials"), false)) {
      String key = ConfigUtils.nullToEmpty(credentials.getValue("AccessKey"));
      // Unless showKey is set, only the first 4 characters are logged, e.g. an 8-character key
      // logs as its first 4 then ****. A key shorter than 4 is logged as it is.
      context.logStatus("AWS access key", showKey || key.length() < 4 ? key : key.substring(0, 4) + "****");
    }
  }
}
