package FenraRel;

/**
 * AWS endpoints of a credentials bag: its region, and the regional STS endpoint.
 */
public class AwsEndpoints
{
  public static String getRegion(StorageObject credentials)
  {
    return credentials.getValue("Region");
  }

  public static String getStsUrl(StorageObject credentials, String region)
  {
    return "https://sts." + region + ".amazonaws.com";
  }
}
