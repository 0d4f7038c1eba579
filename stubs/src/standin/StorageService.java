/*
 * STAND-IN, not part of the driver: Google Cloud Storage for storage.googleapis.com, kept in
 * memory. It serves the JSON API v1 (buckets, objects, ACLs, managed folders, copy, rewrite,
 * move), the media, multipart and resumable uploads, and path-style object access by V4 signed
 * URL or bearer token, with the resources, statuses and error bodies the service gives.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.zip.CRC32C;
import org.json.JSONArray;
import org.json.JSONObject;
import standin.GoogleStandIn.Call;
import standin.GoogleStandIn.Fail;
import standin.GoogleStandIn.Token;

/** Stand-in for the Cloud Storage service, in memory. */
final class StorageService {
  private static final Object LOCK = new Object();
  private static final TreeMap<String, Bucket> BUCKETS = new TreeMap<String, Bucket>();
  private static final Map<String, String> PROJECT_NUMBERS = new HashMap<String, String>();
  private static final Map<String, Upload> UPLOADS = new HashMap<String, Upload>();
  private static final int CHUNK = 256 * 1024;
  private static long lastGeneration;

  private static final String[] BOOLEANS = {"defaultEventBasedHold", "billing/requesterPays", "versioning/enabled",
      "autoclass/enabled", "iamConfiguration/uniformBucketLevelAccess/enabled", "ipFilter/allowAllServiceAgentAccess",
      "ipFilter/allowCrossOrgVpcs", "hierarchicalNamespace/enabled"};
  private static final String[][] ENUMS = {
      {"storageClass", "STANDARD", "NEARLINE", "COLDLINE", "ARCHIVE", "MULTI_REGIONAL", "REGIONAL",
          "DURABLE_REDUCED_AVAILABILITY"},
      {"autoclass/terminalStorageClass", "NEARLINE", "ARCHIVE"},
      {"iamConfiguration/publicAccessPrevention", "inherited", "enforced"},
      {"rpo", "DEFAULT", "ASYNC_TURBO"},
      {"ipFilter/mode", "Enabled", "Disabled"}};
  private static final String[] OBJECT_FIELDS = {"contentType", "contentEncoding", "contentDisposition",
      "contentLanguage", "cacheControl", "metadata", "customTime", "temporaryHold", "eventBasedHold", "storageClass",
      "kmsKeyName", "retention"};

  static final class Bucket {
    JSONObject res;
    String name, project;
    JSONArray acl = new JSONArray(), defaultAcl = new JSONArray();
    final TreeMap<String, List<Obj>> objects = new TreeMap<String, List<Obj>>();
    final TreeMap<String, JSONObject> folders = new TreeMap<String, JSONObject>();
  }

  static final class Obj {
    JSONObject res;
    byte[] data;
    JSONArray acl = new JSONArray();
  }

  static final class Upload {
    String bucket, name, principal;
    JSONObject meta;
    Map<String, String> params;
    byte[] data = new byte[0];
    int length;
    long total = -1;
    JSONObject result;
  }

  static void handle(Call c) throws Exception {
    String p = c.rawPath;
    synchronized (LOCK) {
      if (!p.startsWith("/storage/v1/") && !p.startsWith("/upload/storage/v1/")
          && !p.startsWith("/download/storage/v1/")) {
        xml(c);
        return;
      }
      try {
        if (p.startsWith("/upload/")) {
          upload(c, segments(p.substring("/upload/storage/v1/".length())));
        } else if (p.startsWith("/download/")) {
          api(c, segments(p.substring("/download/storage/v1/".length())), true);
        } else {
          api(c, segments(p.substring("/storage/v1/".length())), false);
        }
      } catch (Fail f) {
        if ((p.startsWith("/download/") || "media".equals(c.param("alt"))) && f.status != 401) {
          // Media downloads give their errors as a short text/html body.
          c.text(f.status, "text/html; charset=UTF-8", f.getMessage());
          return;
        }
        JSONObject e = new JSONObject().put("message", f.getMessage()).put("domain", "global").put("reason", f.reason);
        if (f.status == 401) {
          e.put("locationType", "header").put("location", "Authorization");
          c.setHeader("WWW-Authenticate", "Bearer realm=\"https://accounts.google.com/\"");
        }
        c.json(f.status, new JSONObject().put("error", new JSONObject().put("code", f.status)
            .put("message", f.getMessage()).put("errors", new JSONArray().put(e))));
      }
    }
  }

  private static String[] segments(String path) {
    String[] s = path.split("/", -1);
    for (int i = 0; i < s.length; i++) {
      s[i] = GoogleStandIn.pathDecode(s[i]);
    }
    return s;
  }

  private static Token requireToken(Call c) {
    if (c.header("Authorization") == null) {
      throw new Fail(401, "required", "Login Required");
    }
    Token t = GoogleStandIn.bearer(c);
    if (t == null) {
      throw new Fail(401, "authError", "Invalid Credentials");
    }
    return t;
  }

  private static Fail notFound() {
    return new Fail(404, "notFound", "Not Found");
  }

  // ---- JSON API -------------------------------------------------------------------------------

  private static void api(Call c, String[] s, boolean download) throws Exception {
    // Any valid bearer token passes for every bucket and object in this stub, which checks no IAM
    // permission or ACL of the caller; Cloud Storage answers 403 when the caller lacks the
    // permission for the resource.
    Token t = requireToken(c);
    if (s.length == 0 || !s[0].equals("b")) {
      throw notFound();
    }
    String m = c.method;
    if (s.length == 1) {
      if (m.equals("GET")) {
        listBuckets(c);
      } else if (m.equals("POST")) {
        insertBucket(c);
      } else {
        throw notFound();
      }
      return;
    }
    Bucket b = bucket(s[1]);
    if (s.length == 2) {
      if (m.equals("GET")) {
        checkMetageneration(c.query(), b.res);
        respond(c, 200, bucketView(b, isFull(c)));
      } else if (m.equals("PATCH")) {
        patchBucket(c, b);
      } else {
        // buckets.delete and buckets.update by PUT end in this 404 in the stub, while Cloud
        // Storage deletes an empty bucket or replaces the bucket's metadata.
        throw notFound();
      }
    } else if (s[2].equals("acl")) {
      acl(c, b, null, s, 3);
    } else if (s[2].equals("managedFolders")) {
      folders(c, b, s);
    } else if (s[2].equals("o")) {
      if (s.length == 3) {
        if (!m.equals("GET")) {
          throw notFound();
        }
        listObjects(c, b);
      } else if (s.length == 4 && m.equals("GET")) {
        Obj o = select(b, s[3], c.param("generation"));
        checkConditions(c.query(), o, "");
        if (download || "media".equals(c.param("alt"))) {
          media(c, o);
        } else {
          respond(c, 200, objectView(b, o, isFull(c)));
        }
      } else if (s.length == 4 && m.equals("DELETE")) {
        deleteObject(c, b, s[3]);
      } else if (s.length >= 5 && s[4].equals("acl")) {
        acl(c, b, select(b, s[3], c.param("generation")), s, 5);
      } else if (s.length == 9 && m.equals("POST") && (s[4].equals("copyTo") || s[4].equals("rewriteTo"))
          && s[5].equals("b") && s[7].equals("o")) {
        copy(c, t, b, s[3], bucket(s[6]), s[8], s[4].equals("rewriteTo"), false);
      } else if (s.length == 7 && m.equals("POST") && s[4].equals("moveTo") && s[5].equals("o")) {
        copy(c, t, b, s[3], b, s[6], false, true);
      } else {
        // objects.patch, objects.update (PUT), objects.compose and the other object methods not
        // matched above end in 404 here, unlike Cloud Storage, which serves them.
        throw notFound();
      }
    } else {
      throw notFound();
    }
  }

  private static Bucket bucket(String name) {
    Bucket b = BUCKETS.get(name);
    if (b == null) {
      throw new Fail(404, "notFound", "The specified bucket does not exist.");
    }
    return b;
  }

  private static boolean isFull(Call c) {
    return "full".equals(c.param("projection"));
  }

  /** Writes a resource, cut down to the "fields" mask when the request has one. */
  private static void respond(Call c, int status, JSONObject body) throws Exception {
    String fields = c.param("fields");
    if (fields != null && !fields.trim().isEmpty()) {
      int[] at = {0};
      Map<String, Object> mask = parseFields(fields.replace(" ", ""), at);
      if (at[0] != fields.replace(" ", "").length()) {
        throw new Fail(400, "invalidParameter", "Invalid field selection " + fields);
      }
      body = (JSONObject) applyFields(mask, body);
    }
    c.json(status, body);
  }

  // ---- buckets --------------------------------------------------------------------------------

  private static void listBuckets(Call c) throws Exception {
    String project = c.param("project");
    if (project == null || project.isEmpty()) {
      throw new Fail(400, "required", "Required parameter: project");
    }
    String prefix = c.param("prefix") == null ? "" : c.param("prefix");
    String from = token(c.param("pageToken"));
    int max = maxResults(c);
    JSONArray items = new JSONArray();
    String next = null;
    for (Bucket b : BUCKETS.tailMap(prefix, true).values()) {
      if (!b.name.startsWith(prefix)) {
        break;
      }
      if (!b.project.equals(project) || (from != null && b.name.compareTo(from) < 0)) {
        continue;
      }
      if (items.length() == max) {
        next = b.name;
        break;
      }
      items.put(bucketView(b, isFull(c)));
    }
    JSONObject out = new JSONObject().put("kind", "storage#buckets");
    if (items.length() > 0) {
      out.put("items", items);
    }
    if (next != null) {
      out.put("nextPageToken", pageToken(next));
    }
    respond(c, 200, out);
  }

  private static void insertBucket(Call c) throws Exception {
    String project = c.param("project");
    if (project == null || project.isEmpty()) {
      throw new Fail(400, "required", "Required parameter: project");
    }
    JSONObject r = new JSONObject();
    merge(r, c.jsonBody());
    String name = r.optString("name", "");
    if (name.isEmpty()) {
      throw new Fail(400, "required", "Required");
    }
    // Names are checked only by this pattern and the dotted-length rule, so this stub accepts
    // names that Cloud Storage rejects, such as names beginning with "goog", names shaped like an
    // IP address, or names with a dot-separated part longer than 63 characters.
    if (!name.matches("[a-z0-9][a-z0-9._-]{1,220}[a-z0-9]") || (name.length() > 63 && !name.contains("."))) {
      throw new Fail(400, "invalid", "Invalid bucket name: '" + name + "'");
    }
    Bucket old = BUCKETS.get(name);
    if (old != null) {
      throw new Fail(409, "conflict", old.project.equals(project)
          ? "Your previous request to create the named bucket succeeded and you already own it."
          : "The requested bucket name is not available. The bucket namespace is shared by all users of the system."
              + " Please select a different name and try again.");
    }
    for (String k : new String[] {"kind", "id", "selfLink", "projectNumber", "timeCreated", "updated", "metageneration",
        "etag", "owner", "acl", "defaultObjectAcl", "locationType", "objectRetention"}) {
      r.remove(k);
    }
    String now = GoogleStandIn.time(System.currentTimeMillis());
    Bucket b = new Bucket();
    b.name = name;
    b.project = project;
    String number = projectNumber(project);
    r.put("kind", "storage#bucket").put("id", name).put("selfLink", "https://www.googleapis.com/storage/v1/b/" + name)
        .put("projectNumber", number).put("name", name).put("timeCreated", now).put("updated", now)
        .put("metageneration", "1");
    String location = r.optString("location", "US").toUpperCase();
    String type = location.matches("US|EU|ASIA") ? "multi-region"
        : location.matches("NAM4|EUR4|EUR5|EUR7|EUR8|ASIA1") ? "dual-region" : "region";
    r.put("location", location).put("locationType", type);
    if (!r.has("storageClass")) {
      r.put("storageClass", "STANDARD");
    }
    if (!r.has("rpo") && !type.equals("region")) {
      r.put("rpo", "DEFAULT");
    }
    JSONObject iam = child(r, "iamConfiguration");
    if (!child(iam, "uniformBucketLevelAccess").has("enabled")) {
      child(iam, "uniformBucketLevelAccess").put("enabled", false);
    }
    if (!iam.has("publicAccessPrevention")) {
      iam.put("publicAccessPrevention", "inherited");
    }
    if (!r.has("softDeletePolicy")) {
      r.put("softDeletePolicy", new JSONObject().put("retentionDurationSeconds", "604800"));
    }
    if ("true".equalsIgnoreCase(c.param("enableObjectRetention"))) {
      r.put("objectRetention", new JSONObject().put("mode", "Enabled"));
    }
    normalizeBucket(r, null, now);
    JSONObject hns = r.optJSONObject("hierarchicalNamespace");
    if (hns != null && hns.optBoolean("enabled") && !ubla(r)) {
      throw new Fail(400, "invalid", "Hierarchical namespace can only be enabled on a bucket with uniform bucket-level"
          + " access enabled.");
    }
    r.put("owner", new JSONObject().put("entity", "project-owners-" + number));
    r.put("etag", etag(1));
    b.res = r;
    predefined(b, c.param("predefinedAcl"), c.param("predefinedDefaultObjectAcl"), true);
    BUCKETS.put(name, b);
    respond(c, 200, bucketView(b, isFull(c)));
  }

  private static void patchBucket(Call c, Bucket b) throws Exception {
    checkMetageneration(c.query(), b.res);
    JSONObject body = c.jsonBody();
    for (String k : new String[] {"kind", "id", "name", "selfLink", "projectNumber", "timeCreated", "updated",
        "metageneration", "etag", "owner", "acl", "defaultObjectAcl", "location", "locationType", "objectRetention"}) {
      body.remove(k);
    }
    if (body.has("hierarchicalNamespace")) {
      throw new Fail(400, "invalid", "The hierarchical namespace setting of a bucket cannot be changed.");
    }
    JSONObject old = b.res;
    JSONObject r = new JSONObject(old.toString());
    merge(r, body);
    String now = GoogleStandIn.time(System.currentTimeMillis());
    normalizeBucket(r, old, now);
    long generation = Long.parseLong(r.getString("metageneration")) + 1;
    r.put("metageneration", String.valueOf(generation)).put("updated", now).put("etag", etag(generation));
    b.res = r;
    try {
      predefined(b, c.param("predefinedAcl"), c.param("predefinedDefaultObjectAcl"), false);
    } catch (Fail f) {
      b.res = old;
      throw f;
    }
    respond(c, 200, bucketView(b, isFull(c)));
  }

  /** Checks the bucket fields the service checks and fills the ones it derives. */
  private static void normalizeBucket(JSONObject r, JSONObject old, String now) {
    for (String path : BOOLEANS) {
      JSONObject parent = parent(r, path);
      String key = path.substring(path.lastIndexOf('/') + 1);
      if (parent != null && parent.has(key)) {
        Object v = parent.get(key);
        if (v instanceof String && (((String) v).equalsIgnoreCase("true") || ((String) v).equalsIgnoreCase("false"))) {
          parent.put(key, Boolean.parseBoolean((String) v));
        } else if (!(v instanceof Boolean)) {
          throw new Fail(400, "invalid", "Invalid value for " + path.replace('/', '.') + ": " + v);
        }
      }
    }
    for (String[] e : ENUMS) {
      JSONObject parent = parent(r, e[0]);
      String key = e[0].substring(e[0].lastIndexOf('/') + 1);
      if (parent != null && parent.has(key)) {
        String v = String.valueOf(parent.get(key));
        String found = null;
        for (int i = 1; i < e.length; i++) {
          if (e[i].equalsIgnoreCase(v)) {
            found = e[i];
          }
        }
        if (found == null) {
          throw new Fail(400, "invalid", "Invalid argument: " + e[0].replace('/', '.') + " '" + v + "'");
        }
        parent.put(key, found);
      }
    }
    if ("ASYNC_TURBO".equals(r.optString("rpo")) && !"dual-region".equals(r.optString("locationType"))) {
      throw new Fail(400, "invalid", "The rpo ASYNC_TURBO is only supported for dual-region buckets.");
    }
    long period = longField(r, "retentionPolicy/retentionPeriod", 1, 3155760000L);
    long softDelete = longField(r, "softDeletePolicy/retentionDurationSeconds", 0, 7776000L);
    if (softDelete > 0 && softDelete < 604800) {
      throw new Fail(400, "invalid", "The soft delete retention duration must be 0 or between 7 and 90 days.");
    }
    JSONObject retention = r.optJSONObject("retentionPolicy");
    if (retention != null) {
      if (period < 0) {
        throw new Fail(400, "required", "Required retentionPolicy.retentionPeriod");
      }
      JSONObject was = old == null ? null : old.optJSONObject("retentionPolicy");
      if (was == null || !was.optString("retentionPeriod").equals(retention.optString("retentionPeriod"))) {
        if (was != null && was.optBoolean("isLocked") && period < Long.parseLong(was.getString("retentionPeriod"))) {
          throw new Fail(403, "forbidden", "Cannot reduce the retention period of a locked retention policy.");
        }
        retention.put("effectiveTime", now);
      }
    }
    JSONObject soft = r.optJSONObject("softDeletePolicy");
    if (soft != null && (old == null || !soft.similar(old.optJSONObject("softDeletePolicy")))) {
      soft.put("effectiveTime", now);
    }
    JSONObject autoclass = r.optJSONObject("autoclass");
    if (autoclass != null) {
      JSONObject was = old == null ? null : old.optJSONObject("autoclass");
      if (was == null || was.optBoolean("enabled") != autoclass.optBoolean("enabled")) {
        autoclass.put("toggleTime", now);
      }
      if (autoclass.optBoolean("enabled") && !autoclass.has("terminalStorageClass")) {
        autoclass.put("terminalStorageClass", "NEARLINE");
      }
      if (autoclass.has("terminalStorageClass") && !autoclass.optBoolean("enabled")) {
        throw new Fail(400, "invalid", "autoclass.terminalStorageClass requires autoclass.enabled to be true.");
      }
    }
    JSONObject iam = r.optJSONObject("iamConfiguration");
    if (iam != null) {
      JSONObject u = child(iam, "uniformBucketLevelAccess");
      boolean on = u.optBoolean("enabled");
      if (on && !u.has("lockedTime")) {
        u.put("lockedTime", GoogleStandIn.time(System.currentTimeMillis() + 90L * 86400000L));
      } else if (!on) {
        u.remove("lockedTime");
      }
      iam.put("bucketPolicyOnly", new JSONObject(u.toString()));
    }
    String kms = parent(r, "encryption/defaultKmsKeyName") == null ? null
        : r.getJSONObject("encryption").optString("defaultKmsKeyName", null);
    if (kms != null && !kms.matches("projects/[^/]+/locations/[^/]+/keyRings/[^/]+/cryptoKeys/[^/]+")) {
      throw new Fail(400, "invalid", "Invalid argument: encryption.defaultKmsKeyName '" + kms + "'");
    }
    JSONObject ip = r.optJSONObject("ipFilter");
    if (ip != null) {
      if (!ip.has("mode")) {
        throw new Fail(400, "required", "Required ipFilter.mode");
      }
      JSONObject pub = ip.optJSONObject("publicNetworkSource");
      if (pub != null) {
        checkRanges(pub.optJSONArray("allowedIpCidrRanges"));
      }
      JSONArray vpcs = ip.optJSONArray("vpcNetworkSources");
      for (int i = 0; vpcs != null && i < vpcs.length(); i++) {
        JSONObject v = vpcs.getJSONObject(i);
        if (!v.optString("network").matches("projects/[^/]+/global/networks/[^/]+")) {
          throw new Fail(400, "invalid", "Invalid VPC network name '" + v.optString("network")
              + "': use projects/PROJECT/global/networks/NETWORK");
        }
        checkRanges(v.optJSONArray("allowedIpCidrRanges"));
      }
    }
  }

  private static void checkRanges(JSONArray ranges) {
    for (int i = 0; ranges != null && i < ranges.length(); i++) {
      String v = String.valueOf(ranges.get(i));
      boolean ok = false;
      int slash = v.indexOf('/');
      if (slash > 0 && v.substring(slash + 1).matches("\\d{1,3}")) {
        int bits = Integer.parseInt(v.substring(slash + 1));
        String ip = v.substring(0, slash);
        if (ip.matches("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})")) {
          ok = bits <= 32;
          for (String part : ip.split("\\.")) {
            ok = ok && Integer.parseInt(part) <= 255;
          }
        } else if (ip.contains(":") && ip.matches("[0-9a-fA-F:]+")) {
          ok = bits <= 128;
        }
      }
      if (!ok) {
        throw new Fail(400, "invalid", "Invalid IP CIDR range '" + v + "'");
      }
    }
  }

  /** Reads an int64 field given as number or string, checks its range and stores it as a string; -1 when absent. */
  private static long longField(JSONObject r, String path, long min, long max) {
    JSONObject parent = parent(r, path);
    String key = path.substring(path.lastIndexOf('/') + 1);
    if (parent == null || !parent.has(key)) {
      return -1;
    }
    String v = String.valueOf(parent.get(key));
    if (!v.matches("\\d{1,19}") || Long.parseLong(v) < min || Long.parseLong(v) > max) {
      throw new Fail(400, "invalid", "Invalid value for " + path.replace('/', '.') + ": " + v);
    }
    parent.put(key, v);
    return Long.parseLong(v);
  }

  private static JSONObject parent(JSONObject r, String path) {
    String[] p = path.split("/");
    for (int i = 0; i < p.length - 1 && r != null; i++) {
      r = r.optJSONObject(p[i]);
    }
    return r;
  }

  private static JSONObject child(JSONObject r, String key) {
    JSONObject c = r.optJSONObject(key);
    if (c == null) {
      c = new JSONObject();
      r.put(key, c);
    }
    return c;
  }

  private static void merge(JSONObject into, JSONObject patch) {
    for (String k : patch.keySet()) {
      Object v = patch.get(k);
      if (v == JSONObject.NULL) {
        into.remove(k);
      } else if (v instanceof JSONObject) {
        if (!(into.opt(k) instanceof JSONObject)) {
          into.put(k, new JSONObject());
        }
        merge(into.getJSONObject(k), (JSONObject) v);
      } else {
        into.put(k, v);
      }
    }
  }

  private static boolean ubla(JSONObject bucketRes) {
    JSONObject iam = bucketRes.optJSONObject("iamConfiguration");
    return iam != null && iam.optJSONObject("uniformBucketLevelAccess") != null
        && iam.getJSONObject("uniformBucketLevelAccess").optBoolean("enabled");
  }

  private static void checkMetageneration(Map<String, String> q, JSONObject res) {
    String match = q.get("ifMetagenerationMatch");
    String notMatch = q.get("ifMetagenerationNotMatch");
    if ((match != null && !match.equals(res.optString("metageneration")))
        || (notMatch != null && notMatch.equals(res.optString("metageneration")))) {
      throw new Fail(412, "conditionNotMet", "At least one of the pre-conditions you specified did not hold.");
    }
  }

  private static JSONObject bucketView(Bucket b, boolean full) {
    JSONObject r = new JSONObject(b.res.toString());
    if (!full) {
      r.remove("owner");
    } else if (!ubla(b.res)) {
      r.put("acl", new JSONArray(b.acl.toString()));
      r.put("defaultObjectAcl", new JSONArray(b.defaultAcl.toString()));
    }
    return r;
  }

  private static String projectNumber(String project) {
    String n = PROJECT_NUMBERS.get(project);
    if (n == null) {
      // A project given by ID gets 12 random digits, remembered only for the life of this process;
      // Cloud Storage reports the project's own fixed number.
      n = project.matches("\\d+") ? project : GoogleStandIn.digits(12);
      PROJECT_NUMBERS.put(project, n);
    }
    return n;
  }

  private static String etag(long n) {
    return Base64.getEncoder().encodeToString(("gen" + n).getBytes(StandardCharsets.UTF_8));
  }

  // ---- ACLs -----------------------------------------------------------------------------------

  /** Applies predefined bucket and default object ACLs; on insert the default is projectPrivate. */
  private static void predefined(Bucket b, String acl, String defaultAcl, boolean insert) {
    if ((acl != null || defaultAcl != null) && ubla(b.res)) {
      throw new Fail(400, "invalid", "Cannot use ACL API to set bucket policies when uniform bucket-level access is"
          + " enabled. Read more at https://cloud.google.com/storage/docs/uniform-bucket-level-access");
    }
    String n = b.res.getString("projectNumber");
    if (acl != null || insert) {
      String kind = acl == null ? "projectPrivate" : acl;
      JSONArray a = new JSONArray();
      a.put(aclEntry(b, null, "project-owners-" + n, "OWNER"));
      if (kind.equals("projectPrivate")) {
        a.put(aclEntry(b, null, "project-editors-" + n, "OWNER"));
        a.put(aclEntry(b, null, "project-viewers-" + n, "READER"));
      } else if (kind.equals("authenticatedRead")) {
        a.put(aclEntry(b, null, "allAuthenticatedUsers", "READER"));
      } else if (kind.equals("publicRead")) {
        a.put(aclEntry(b, null, "allUsers", "READER"));
      } else if (kind.equals("publicReadWrite")) {
        a.put(aclEntry(b, null, "allUsers", "WRITER"));
      } else if (!kind.equals("private")) {
        throw new Fail(400, "invalid", "Invalid argument: predefinedAcl '" + kind + "'");
      }
      b.acl = a;
    }
    if (defaultAcl != null || insert) {
      b.defaultAcl = objectAcl(b, null, defaultAcl == null ? "projectPrivate" : defaultAcl, null);
    }
  }

  /** The ACL a predefined name gives an object; with a null object, the bucket's default object ACL. */
  private static JSONArray objectAcl(Bucket b, Obj o, String kind, String owner) {
    String n = b.res.getString("projectNumber");
    JSONArray a = new JSONArray();
    if (owner != null) {
      a.put(aclEntry(b, o, owner, "OWNER"));
    }
    if (kind.equals("projectPrivate")) {
      a.put(aclEntry(b, o, "project-owners-" + n, "OWNER"));
      a.put(aclEntry(b, o, "project-editors-" + n, "OWNER"));
      a.put(aclEntry(b, o, "project-viewers-" + n, "READER"));
    } else if (kind.equals("authenticatedRead")) {
      a.put(aclEntry(b, o, "allAuthenticatedUsers", "READER"));
    } else if (kind.equals("bucketOwnerFullControl")) {
      a.put(aclEntry(b, o, "project-owners-" + n, "OWNER"));
    } else if (kind.equals("bucketOwnerRead")) {
      a.put(aclEntry(b, o, "project-owners-" + n, "READER"));
    } else if (kind.equals("publicRead")) {
      a.put(aclEntry(b, o, "allUsers", "READER"));
    } else if (!kind.equals("private")) {
      throw new Fail(400, "invalid", "Invalid argument: predefined ACL '" + kind + "'");
    }
    return a;
  }

  private static JSONObject aclEntry(Bucket b, Obj o, String entity, String role) {
    JSONObject e = new JSONObject();
    String base = b.name;
    if (o != null) {
      String gen = o.res.getString("generation");
      base = b.name + "/" + o.res.getString("name") + "/" + gen;
      e.put("kind", "storage#objectAccessControl").put("object", o.res.getString("name")).put("generation", gen);
      e.put("selfLink", o.res.getString("selfLink") + "/acl/" + GoogleStandIn.encode(entity));
    } else {
      e.put("kind", "storage#bucketAccessControl");
      e.put("selfLink", "https://www.googleapis.com/storage/v1/b/" + b.name + "/acl/" + GoogleStandIn.encode(entity));
    }
    e.put("id", base + "/" + entity).put("bucket", b.name).put("entity", entity).put("role", role)
        .put("etag", etag(entity.hashCode() & 0xffff));
    if ((entity.startsWith("user-") || entity.startsWith("group-")) && entity.contains("@")) {
      e.put("email", entity.substring(entity.indexOf('-') + 1));
    } else if (entity.startsWith("domain-")) {
      e.put("domain", entity.substring(7));
    } else if (entity.matches("project-(owners|editors|viewers)-.+")) {
      String[] p = entity.split("-", 3);
      e.put("projectTeam", new JSONObject().put("projectNumber", p[2]).put("team", p[1]));
    }
    return e;
  }

  /** The ACL sub-resource of a bucket (o null) or object: list, insert, get, update, patch, delete. */
  private static void acl(Call c, Bucket b, Obj o, String[] s, int at) throws Exception {
    if (ubla(b.res)) {
      throw new Fail(400, "invalid", "Cannot get legacy ACL for " + (o == null ? "a bucket" : "an object")
          + " when uniform bucket-level access is enabled. Read more at"
          + " https://cloud.google.com/storage/docs/uniform-bucket-level-access");
    }
    JSONArray acl = o == null ? b.acl : o.acl;
    String m = c.method;
    if (s.length == at && m.equals("GET")) {
      respond(c, 200, new JSONObject().put("kind", o == null ? "storage#bucketAccessControls"
          : "storage#objectAccessControls").put("items", acl));
      return;
    }
    String entity;
    JSONObject body = m.equals("GET") || m.equals("DELETE") ? new JSONObject() : c.jsonBody();
    if (s.length == at && m.equals("POST")) {
      entity = body.optString("entity", "");
    } else if (s.length == at + 1) {
      entity = s[at];
    } else {
      throw notFound();
    }
    if (!entity.matches("(user|group)-.+|domain-.+|project-(owners|editors|viewers)-.+|allUsers|allAuthenticatedUsers")) {
      throw new Fail(400, "invalid", "Invalid argument: entity '" + entity + "'");
    }
    int index = -1;
    for (int i = 0; i < acl.length(); i++) {
      if (acl.getJSONObject(i).getString("entity").equals(entity)) {
        index = i;
      }
    }
    if (m.equals("GET") || m.equals("DELETE")) {
      if (index < 0) {
        throw notFound();
      }
      if (m.equals("GET")) {
        respond(c, 200, acl.getJSONObject(index));
      } else {
        acl.remove(index);
        c.send(204, null, null);
      }
      return;
    }
    if (index < 0 && !m.equals("POST")) {
      throw notFound();
    }
    String role = body.optString("role", "").toUpperCase();
    if (!role.matches(o == null ? "READER|WRITER|OWNER" : "READER|OWNER")) {
      throw new Fail(400, "invalid", "Invalid argument: role '" + body.optString("role", "") + "'");
    }
    JSONObject entry = aclEntry(b, o, entity, role);
    if (index < 0) {
      acl.put(entry);
    } else {
      acl.put(index, entry);
    }
    respond(c, 200, entry);
  }

  // ---- objects --------------------------------------------------------------------------------

  private static Obj live(List<Obj> versions) {
    if (versions == null || versions.isEmpty()) {
      return null;
    }
    Obj last = versions.get(versions.size() - 1);
    return last.res.has("timeDeleted") ? null : last;
  }

  /** The object of a name: the given generation, or else the live version; 404 when there is none. */
  private static Obj select(Bucket b, String name, String generation) {
    List<Obj> versions = b.objects.get(name);
    Obj found = null;
    if (generation == null) {
      found = live(versions);
    } else if (versions != null) {
      for (Obj o : versions) {
        if (o.res.getString("generation").equals(generation)) {
          found = o;
        }
      }
    }
    if (found == null) {
      throw new Fail(404, "notFound", "No such object: " + b.name + "/" + name);
    }
    return found;
  }

  /** The if(Source)Generation/Metageneration(Not)Match conditions; ifGenerationMatch=0 means "must not exist". */
  private static void checkConditions(Map<String, String> q, Obj current, String source) {
    String gen = current == null ? null : current.res.getString("generation");
    String meta = current == null ? null : current.res.getString("metageneration");
    String v = q.get("if" + source + "GenerationMatch");
    boolean ok = v == null || (v.equals("0") ? current == null : v.equals(gen));
    v = q.get("if" + source + "GenerationNotMatch");
    ok = ok && (v == null || !v.equals(gen));
    v = q.get("if" + source + "MetagenerationMatch");
    ok = ok && (v == null || v.equals(meta));
    v = q.get("if" + source + "MetagenerationNotMatch");
    ok = ok && (v == null || !v.equals(meta));
    if (!ok) {
      throw new Fail(412, "conditionNotMet", "At least one of the pre-conditions you specified did not hold.");
    }
  }

  /** Holds and retention keep an object from being deleted or replaced. */
  private static void checkDeletable(Bucket b, Obj o) {
    JSONObject r = o.res;
    String id = b.name + "/" + r.getString("name");
    if (r.optBoolean("temporaryHold") || r.optBoolean("eventBasedHold")) {
      throw new Fail(403, "forbidden", "Object '" + id + "' is under active Event-Based hold or Temporary hold and"
          + " cannot be deleted, overwritten or archived until hold is removed.");
    }
    String until = r.optString("retentionExpirationTime", "");
    if (!until.isEmpty() && until.compareTo(GoogleStandIn.time(System.currentTimeMillis())) > 0) {
      throw new Fail(403, "retentionPolicyNotMet", "Object '" + id + "' is subject to bucket's retention policy or"
          + " object retention and cannot be deleted or overwritten until " + until);
    }
  }

  /** Makes the live version noncurrent in a versioned bucket, or removes it otherwise. */
  private static void retire(Bucket b, String name, Obj live) {
    JSONObject versioning = b.res.optJSONObject("versioning");
    List<Obj> versions = b.objects.get(name);
    if (versioning != null && versioning.optBoolean("enabled")) {
      live.res.put("timeDeleted", GoogleStandIn.time(System.currentTimeMillis()));
    } else {
      // Outside versioning the live version is dropped at once, and softDeletePolicy plays no
      // part: this stub keeps no soft-deleted copy. Cloud Storage, with a nonzero soft delete
      // duration, retains a deleted object for that long so it can be listed and restored.
      versions.remove(live);
    }
    if (versions.isEmpty()) {
      b.objects.remove(name);
    }
  }

  private static synchronized long nextGeneration() {
    lastGeneration = Math.max(System.currentTimeMillis() * 1000L, lastGeneration + 1);
    return lastGeneration;
  }

  /** Makes a new object version from metadata and data, and stores it under the request's conditions. */
  private static Obj create(Bucket b, String name, JSONObject meta, byte[] data, String principal,
      Map<String, String> params) throws Exception {
    if (name == null || name.isEmpty()) {
      throw new Fail(400, "required", "Required");
    }
    if (name.getBytes(StandardCharsets.UTF_8).length > 1024) {
      throw new Fail(400, "invalid", "The maximum object length is 1024 characters, but got a name with "
          + name.length() + " characters");
    }
    if (name.contains("\r") || name.contains("\n") || name.equals(".") || name.equals("..")) {
      throw new Fail(400, "invalid", "Invalid object name: '" + name + "'");
    }
    Obj o = new Obj();
    JSONObject r = new JSONObject();
    for (String k : OBJECT_FIELDS) {
      if (meta.has(k) && meta.get(k) != JSONObject.NULL) {
        r.put(k, meta.get(k));
      }
    }
    MessageDigest md5 = MessageDigest.getInstance("MD5");
    String md5Hash = Base64.getEncoder().encodeToString(md5.digest(data));
    CRC32C crc = new CRC32C();
    crc.update(data);
    long v = crc.getValue();
    String crc32c = Base64.getEncoder().encodeToString(new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8),
        (byte) v});
    if (meta.has("md5Hash") && !meta.getString("md5Hash").equals(md5Hash)) {
      throw new Fail(400, "invalid", "Provided MD5 hash \"" + meta.getString("md5Hash")
          + "\" doesn't match calculated MD5 hash \"" + md5Hash + "\".");
    }
    if (meta.has("crc32c") && !meta.getString("crc32c").equals(crc32c)) {
      throw new Fail(400, "invalid", "Provided CRC32C \"" + meta.getString("crc32c")
          + "\" doesn't match calculated CRC32C \"" + crc32c + "\".");
    }
    long generation = nextGeneration();
    long millis = generation / 1000L;
    String now = GoogleStandIn.time(millis);
    String link = b.name + "/o/" + GoogleStandIn.encode(name);
    r.put("kind", "storage#object").put("id", b.name + "/" + name + "/" + generation)
        .put("selfLink", "https://www.googleapis.com/storage/v1/b/" + link)
        .put("mediaLink", "https://storage.googleapis.com/download/storage/v1/b/" + link + "?generation=" + generation
            + "&alt=media")
        .put("name", name).put("bucket", b.name).put("generation", String.valueOf(generation))
        .put("metageneration", "1").put("size", String.valueOf(data.length)).put("md5Hash", md5Hash)
        .put("crc32c", crc32c).put("etag", etag(generation)).put("timeCreated", now).put("updated", now)
        .put("timeStorageClassUpdated", now).put("timeFinalized", now)
        .put("owner", new JSONObject().put("entity", "user-" + principal));
    if (!r.has("contentType") || r.optString("contentType").isEmpty()) {
      r.put("contentType", "application/octet-stream");
    }
    if (!r.has("storageClass")) {
      r.put("storageClass", b.res.optString("storageClass", "STANDARD"));
    }
    if (!r.has("eventBasedHold") && b.res.optBoolean("defaultEventBasedHold")) {
      r.put("eventBasedHold", true);
    }
    JSONObject retention = b.res.optJSONObject("retentionPolicy");
    if (retention != null) {
      r.put("retentionExpirationTime", GoogleStandIn.time(millis + 1000L * Long.parseLong(retention.getString(
          "retentionPeriod"))));
    }
    o.res = r;
    o.data = data;
    if (!ubla(b.res)) {
      String predefined = params.get("predefinedAcl");
      if (predefined == null) {
        predefined = params.get("destinationPredefinedAcl");
      }
      if (predefined != null) {
        o.acl = objectAcl(b, o, predefined, "user-" + principal);
      } else {
        o.acl.put(aclEntry(b, o, "user-" + principal, "OWNER"));
        for (int i = 0; i < b.defaultAcl.length(); i++) {
          JSONObject d = b.defaultAcl.getJSONObject(i);
          if (!d.getString("entity").equals("user-" + principal)) {
            o.acl.put(aclEntry(b, o, d.getString("entity"), d.getString("role")));
          }
        }
      }
    } else if (params.get("predefinedAcl") != null) {
      throw new Fail(400, "invalid", "Cannot insert legacy ACL for an object when uniform bucket-level access is"
          + " enabled. Read more at https://cloud.google.com/storage/docs/uniform-bucket-level-access");
    }
    List<Obj> versions = b.objects.get(name);
    Obj current = live(versions);
    checkConditions(params, current, "");
    if (current != null) {
      checkDeletable(b, current);
      retire(b, name, current);
    }
    versions = b.objects.get(name);
    if (versions == null) {
      versions = new ArrayList<Obj>();
      b.objects.put(name, versions);
    }
    versions.add(o);
    return o;
  }

  private static JSONObject objectView(Bucket b, Obj o, boolean full) {
    JSONObject r = new JSONObject(o.res.toString());
    if (!full) {
      r.remove("owner");
    } else if (!ubla(b.res)) {
      r.put("acl", new JSONArray(o.acl.toString()));
    }
    return r;
  }

  private static void media(Call c, Obj o) throws Exception {
    JSONObject r = o.res;
    c.setHeader("x-goog-generation", r.getString("generation"));
    c.setHeader("x-goog-metageneration", r.getString("metageneration"));
    c.setHeader("x-goog-stored-content-length", r.getString("size"));
    c.setHeader("x-goog-hash", "crc32c=" + r.getString("crc32c") + ",md5=" + r.getString("md5Hash"));
    c.setHeader("x-goog-storage-class", r.getString("storageClass"));
    c.setHeader("ETag", "\"" + GoogleStandIn.hex(Base64.getDecoder().decode(r.getString("md5Hash"))) + "\"");
    c.setHeader("Last-Modified", httpDate(r.getString("updated")));
    String[][] headers = {{"contentEncoding", "Content-Encoding"}, {"contentDisposition", "Content-Disposition"},
        {"contentLanguage", "Content-Language"}, {"cacheControl", "Cache-Control"}};
    for (String[] h : headers) {
      if (r.has(h[0])) {
        c.setHeader(h[1], r.getString(h[0]));
      }
    }
    // The whole object always goes back with 200, because this stub ignores a Range header. Cloud
    // Storage answers a satisfiable range with 206 and only the requested bytes.
    c.send(200, r.getString("contentType"), o.data);
  }

  private static String httpDate(String rfc3339) throws Exception {
    SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    in.setTimeZone(TimeZone.getTimeZone("UTC"));
    SimpleDateFormat out = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", java.util.Locale.US);
    out.setTimeZone(TimeZone.getTimeZone("UTC"));
    return out.format(in.parse(rfc3339));
  }

  private static void listObjects(Call c, Bucket b) throws Exception {
    // Only prefix, delimiter, versions, maxResults and pageToken shape the listing here.
    // startOffset, endOffset, matchGlob, includeTrailingDelimiter and softDeleted are ignored,
    // though Cloud Storage narrows or extends its listing by them.
    String prefix = c.param("prefix") == null ? "" : c.param("prefix");
    String delimiter = c.param("delimiter");
    boolean versions = "true".equalsIgnoreCase(c.param("versions"));
    int max = maxResults(c);
    String marker = token(c.param("pageToken"));
    String markerName = marker == null ? null : marker.substring(0, marker.lastIndexOf('\n'));
    long markerGen = marker == null ? 0 : Long.parseLong(marker.substring(marker.lastIndexOf('\n') + 1));
    JSONArray items = new JSONArray();
    LinkedHashSet<String> prefixes = new LinkedHashSet<String>();
    String next = null;
    outer:
    for (Map.Entry<String, List<Obj>> e : b.objects.tailMap(prefix, true).entrySet()) {
      String name = e.getKey();
      if (!name.startsWith(prefix)) {
        break;
      }
      if (markerName != null && name.compareTo(markerName) < 0) {
        continue;
      }
      if (!versions && live(e.getValue()) == null) {
        continue;
      }
      int cut = delimiter == null || delimiter.isEmpty() ? -1 : name.indexOf(delimiter, prefix.length());
      if (cut >= 0) {
        String p = name.substring(0, cut + delimiter.length());
        if (!prefixes.contains(p) && (markerName == null || p.compareTo(markerName) >= 0)) {
          if (items.length() + prefixes.size() == max) {
            next = p + "\n0";
            break;
          }
          prefixes.add(p);
        }
        continue;
      }
      for (Obj o : e.getValue()) {
        long gen = Long.parseLong(o.res.getString("generation"));
        if ((!versions && o.res.has("timeDeleted")) || (name.equals(markerName) && gen < markerGen)) {
          continue;
        }
        if (items.length() + prefixes.size() == max) {
          next = name + "\n" + gen;
          break outer;
        }
        items.put(objectView(b, o, isFull(c)));
      }
    }
    JSONObject out = new JSONObject().put("kind", "storage#objects");
    if (items.length() > 0) {
      out.put("items", items);
    }
    if (!prefixes.isEmpty()) {
      out.put("prefixes", new JSONArray(prefixes));
    }
    if (next != null) {
      out.put("nextPageToken", pageToken(next));
    }
    respond(c, 200, out);
  }

  private static int maxResults(Call c) {
    String v = c.param("maxResults");
    if (v == null) {
      return 1000;
    }
    if (!v.matches("\\d{1,9}") || Integer.parseInt(v) < 1) {
      throw new Fail(400, "invalid", "Invalid value for maxResults: " + v);
    }
    return Math.min(1000, Integer.parseInt(v));
  }

  private static String pageToken(String marker) {
    return Base64.getUrlEncoder().withoutPadding().encodeToString(marker.getBytes(StandardCharsets.UTF_8));
  }

  private static String token(String pageToken) {
    if (pageToken == null || pageToken.isEmpty()) {
      return null;
    }
    try {
      return new String(Base64.getUrlDecoder().decode(pageToken), StandardCharsets.UTF_8);
    } catch (IllegalArgumentException e) {
      throw new Fail(400, "invalid", "Invalid page token: " + pageToken);
    }
  }

  private static void deleteObject(Call c, Bucket b, String name) throws Exception {
    String generation = c.param("generation");
    Obj o = select(b, name, generation);
    checkConditions(c.query(), o, "");
    checkDeletable(b, o);
    if (generation == null) {
      retire(b, name, o);
    } else {
      List<Obj> versions = b.objects.get(name);
      versions.remove(o);
      if (versions.isEmpty()) {
        b.objects.remove(name);
      }
    }
    c.send(204, null, null);
  }

  /** objects.copy, objects.rewrite (done in one call) and objects.move. */
  private static void copy(Call c, Token t, Bucket sourceBucket, String source, Bucket targetBucket, String target,
      boolean rewrite, boolean move) throws Exception {
    Obj src = select(sourceBucket, source, c.param("sourceGeneration"));
    checkConditions(c.query(), src, "Source");
    JSONObject meta = new JSONObject();
    JSONObject body = c.jsonBody();
    JSONObject from = body.length() > 0 && !move ? body : src.res;
    for (String k : OBJECT_FIELDS) {
      boolean held = k.equals("temporaryHold") || k.equals("eventBasedHold") || k.equals("retention");
      if (from.has(k) && !(held && from == src.res)) {
        meta.put(k, from.get(k));
      }
    }
    if (move) {
      checkDeletable(sourceBucket, src);
    }
    Obj o = create(targetBucket, target, meta, src.data, t.principal, c.query());
    if (move) {
      retire(sourceBucket, source, src);
    }
    JSONObject view = objectView(targetBucket, o, isFull(c));
    // A rewrite always finishes in this one call with done true. Cloud Storage may instead answer
    // done false with a rewriteToken, and the client then repeats the call with that token until
    // done.
    if (rewrite) {
      respond(c, 200, new JSONObject().put("kind", "storage#rewriteResponse")
          .put("totalBytesRewritten", String.valueOf(src.data.length)).put("objectSize", String.valueOf(src.data.length))
          .put("done", true).put("resource", view));
    } else {
      respond(c, 200, view);
    }
  }

  // ---- managed folders ------------------------------------------------------------------------

  private static void folders(Call c, Bucket b, String[] s) throws Exception {
    if (s.length == 3 && c.method.equals("GET")) {
      String prefix = c.param("prefix") == null ? "" : c.param("prefix");
      String from = token(c.param("pageToken"));
      int max = maxResults(c);
      JSONArray items = new JSONArray();
      String next = null;
      for (JSONObject f : b.folders.tailMap(prefix, true).values()) {
        String name = f.getString("name");
        if (!name.startsWith(prefix)) {
          break;
        }
        if (from != null && name.compareTo(from) < 0) {
          continue;
        }
        if (items.length() == max) {
          next = name;
          break;
        }
        items.put(f);
      }
      JSONObject out = new JSONObject().put("kind", "storage#managedFolders");
      if (items.length() > 0) {
        out.put("items", items);
      }
      if (next != null) {
        out.put("nextPageToken", pageToken(next));
      }
      respond(c, 200, out);
      return;
    }
    if (s.length == 3 && c.method.equals("POST")) {
      if (!ubla(b.res)) {
        throw new Fail(400, "invalid", "Managed folders can only be created in buckets with uniform bucket-level"
            + " access enabled.");
      }
      String name = c.jsonBody().optString("name", "");
      if (name.isEmpty() || name.startsWith("/") || name.contains("//")) {
        throw new Fail(400, "invalid", "Invalid managed folder name: '" + name + "'");
      }
      name = name.endsWith("/") ? name : name + "/";
      if (b.folders.containsKey(name)) {
        throw new Fail(409, "conflict", "The managed folder you tried to create already exists.");
      }
      String now = GoogleStandIn.time(System.currentTimeMillis());
      JSONObject f = new JSONObject().put("kind", "storage#managedFolder").put("id", b.name + "/" + name)
          .put("selfLink", "https://www.googleapis.com/storage/v1/b/" + b.name + "/managedFolders/"
              + GoogleStandIn.encode(name))
          .put("name", name).put("bucket", b.name).put("createTime", now).put("updateTime", now)
          .put("metageneration", "1");
      b.folders.put(name, f);
      respond(c, 200, f);
      return;
    }
    if (s.length != 4) {
      throw notFound();
    }
    String name = s[3].endsWith("/") ? s[3] : s[3] + "/";
    JSONObject f = b.folders.get(name);
    if (f == null) {
      throw new Fail(404, "notFound", "The managed folder does not exist.");
    }
    checkMetageneration(c.query(), f);
    if (c.method.equals("GET")) {
      respond(c, 200, f);
    } else if (c.method.equals("DELETE")) {
      boolean empty = true;
      for (String o : b.objects.tailMap(name, true).keySet()) {
        if (!o.startsWith(name)) {
          break;
        }
        empty = false;
      }
      String after = b.folders.higherKey(name);
      empty = empty && (after == null || !after.startsWith(name));
      if (!empty && !"true".equalsIgnoreCase(c.param("allowNonEmpty"))) {
        throw new Fail(409, "conflict", "The managed folder you tried to delete is not empty.");
      }
      b.folders.remove(name);
      c.send(204, null, null);
    } else {
      throw notFound();
    }
  }

  // ---- uploads --------------------------------------------------------------------------------

  private static void upload(Call c, String[] s) throws Exception {
    if (s.length != 3 || !s[0].equals("b") || !s[2].equals("o")) {
      throw notFound();
    }
    String id = c.param("upload_id");
    if (id != null) {
      chunk(c, id);
      return;
    }
    Token t = requireToken(c);
    Bucket b = bucket(s[1]);
    if (!c.method.equals("POST")) {
      throw notFound();
    }
    String type = c.param("uploadType");
    Map<String, String> params = new LinkedHashMap<String, String>(c.query());
    if ("media".equals(type)) {
      JSONObject meta = new JSONObject();
      if (c.header("Content-Type") != null) {
        meta.put("contentType", c.header("Content-Type"));
      }
      if (c.param("contentEncoding") != null) {
        meta.put("contentEncoding", c.param("contentEncoding"));
      }
      Obj o = create(b, c.param("name"), meta, c.body(), t.principal, params);
      respond(c, 200, objectView(b, o, isFull(c)));
    } else if ("multipart".equals(type)) {
      byte[][] parts = multipart(c);
      JSONObject meta;
      try {
        meta = new JSONObject(new String(parts[0], StandardCharsets.UTF_8));
      } catch (Exception e) {
        throw new Fail(400, "parseError", "Parse Error");
      }
      if (!meta.has("contentType") && parts[2] != null) {
        meta.put("contentType", new String(parts[2], StandardCharsets.UTF_8));
      }
      String name = meta.optString("name", c.param("name"));
      Obj o = create(b, name, meta, parts[1], t.principal, params);
      respond(c, 200, objectView(b, o, isFull(c)));
    } else if ("resumable".equals(type)) {
      Upload u = new Upload();
      u.bucket = b.name;
      u.meta = c.jsonBody();
      u.name = u.meta.optString("name", c.param("name"));
      if (u.name == null || u.name.isEmpty()) {
        throw new Fail(400, "required", "Required");
      }
      if (!u.meta.has("contentType") && c.header("X-Upload-Content-Type") != null) {
        u.meta.put("contentType", c.header("X-Upload-Content-Type"));
      }
      if (c.header("X-Upload-Content-Length") != null) {
        u.total = Long.parseLong(c.header("X-Upload-Content-Length").trim());
      }
      u.principal = t.principal;
      u.params = params;
      String uploadId = GoogleStandIn.random(36);
      UPLOADS.put(uploadId, u);
      c.setHeader("Location", c.scheme + "://" + c.host + "/upload/storage/v1/b/" + b.name
          + "/o?uploadType=resumable&name=" + GoogleStandIn.encode(u.name) + "&upload_id=" + uploadId);
      c.setHeader("X-GUploader-UploadID", uploadId);
      c.send(200, null, null);
    } else {
      throw new Fail(400, "invalid", "Invalid upload request: uploadType must be media, multipart or resumable.");
    }
  }

  /** Parses multipart/related into {metadata, media, media content type}. */
  private static byte[][] multipart(Call c) throws Exception {
    String type = c.header("Content-Type");
    int at = type == null ? -1 : type.toLowerCase().indexOf("boundary=");
    if (at < 0 || !type.toLowerCase().startsWith("multipart/related")) {
      throw new Fail(400, "invalid", "Invalid multipart request: expected multipart/related with a boundary.");
    }
    String boundary = type.substring(at + 9).split(";")[0].trim().replace("\"", "");
    byte[] body = c.body();
    byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
    List<byte[][]> parts = new ArrayList<byte[][]>();
    int pos = indexOf(body, delimiter, 0);
    while (pos >= 0) {
      int start = pos + delimiter.length;
      if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
        break;
      }
      start += 2;
      int end = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
      if (end < 0) {
        break;
      }
      int split = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
      if (split < 0 || split > end) {
        split = start - 2;
      }
      String headers = new String(body, start, Math.max(0, split - start), StandardCharsets.ISO_8859_1);
      String partType = null;
      for (String line : headers.split("\r\n")) {
        if (line.toLowerCase().startsWith("content-type:")) {
          partType = line.substring(13).trim();
        }
      }
      byte[] content = java.util.Arrays.copyOfRange(body, split + 4, end);
      parts.add(new byte[][] {content, partType == null ? null : partType.getBytes(StandardCharsets.UTF_8)});
      pos = end + 2;
    }
    if (parts.size() != 2) {
      throw new Fail(400, "invalid", "Invalid multipart request with " + parts.size() + " parts: expected metadata and"
          + " media.");
    }
    return new byte[][] {parts.get(0)[0], parts.get(1)[0], parts.get(1)[1]};
  }

  private static int indexOf(byte[] hay, byte[] needle, int from) {
    outer:
    for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
      for (int j = 0; j < needle.length; j++) {
        if (hay[i + j] != needle[j]) {
          continue outer;
        }
      }
      return i;
    }
    return -1;
  }

  /** One PUT of a resumable session: a chunk, or a status query; 308 until the last byte is in. */
  private static void chunk(Call c, String id) throws Exception {
    Upload u = UPLOADS.get(id);
    if (u == null) {
      throw new Fail(404, "notFound", "No such upload session: " + id);
    }
    if (c.method.equals("DELETE")) {
      UPLOADS.remove(id);
      c.send(499, null, null);
      return;
    }
    if (u.result != null) {
      respond(c, 200, u.result);
      return;
    }
    if (!c.method.equals("PUT")) {
      throw notFound();
    }
    byte[] data = c.body();
    String range = c.header("Content-Range");
    long first = 0;
    long last = data.length - 1;
    long total = data.length;
    if (range != null) {
      java.util.regex.Matcher m = java.util.regex.Pattern.compile("bytes\\s+(?:(\\d+)-(\\d+)|\\*)/(\\d+|\\*)")
          .matcher(range.trim());
      if (!m.matches()) {
        throw new Fail(400, "invalid", "Failed to parse Content-Range header.");
      }
      first = m.group(1) == null ? -1 : Long.parseLong(m.group(1));
      last = m.group(1) == null ? -1 : Long.parseLong(m.group(2));
      total = m.group(3).equals("*") ? -1 : Long.parseLong(m.group(3));
      if ((first < 0 && data.length > 0) || (first >= 0 && last - first + 1 != data.length)) {
        throw new Fail(400, "invalid", "Failed to parse Content-Range header.");
      }
    }
    if (total >= 0) {
      if (u.total >= 0 && u.total != total) {
        throw new Fail(400, "invalid", "The Content-Range total " + total + " does not match the upload's length "
            + u.total + ".");
      }
      u.total = total;
    }
    if (first >= 0) {
      if (first > u.length) {
        throw new Fail(400, "invalid", "Invalid request. According to the Content-Range header, the upload offset is "
            + first + " byte(s), which exceeds already uploaded size of " + u.length + " byte(s).");
      }
      int skip = (int) (u.length - first);
      if (skip < data.length) {
        byte[] grown = java.util.Arrays.copyOf(u.data, u.length + data.length - skip);
        System.arraycopy(data, skip, grown, u.length, data.length - skip);
        u.data = grown;
        u.length = grown.length;
      }
      boolean complete = u.total >= 0 && u.length >= u.total;
      if (!complete) {
        u.length = u.length / CHUNK * CHUNK;
      }
    }
    if (u.total >= 0 && u.length > u.total) {
      throw new Fail(400, "invalid", "The uploaded data exceeds the upload's length of " + u.total + " bytes.");
    }
    if (u.total >= 0 && u.length == u.total) {
      Obj o = create(bucket(u.bucket), u.name, u.meta, java.util.Arrays.copyOf(u.data, u.length), u.principal,
          u.params);
      u.result = objectView(bucket(u.bucket), o, "full".equals(u.params.get("projection")));
      u.data = null;
      respond(c, 200, u.result);
      return;
    }
    if (u.length > 0) {
      c.setHeader("Range", "bytes=0-" + (u.length - 1));
    }
    c.send(308, null, null);
  }

  // ---- path-style object access (signed URLs or bearer token) ---------------------------------

  private static void xml(Call c) throws Exception {
    try {
      String path = c.rawPath.length() > 1 ? c.rawPath.substring(1) : "";
      int slash = path.indexOf('/');
      if (slash <= 0 || slash == path.length() - 1) {
        // Only /BUCKET/OBJECT is served, so a request for /BUCKET alone gets 400 here. The Cloud
        // Storage XML API lists the bucket's objects for a GET on the bucket.
        throw new Fail(400, "InvalidArgument", "Only object requests are served here: /BUCKET/OBJECT.");
      }
      String principal = signedPrincipal(c);
      if (principal == null) {
        Token t = GoogleStandIn.bearer(c);
        if (t == null) {
          throw new Fail(401, "AuthenticationRequired", c.header("Authorization") == null
              ? "Anonymous caller does not have access to the object." : "Invalid Credentials");
        }
        principal = t.principal;
      }
      Bucket b = BUCKETS.get(GoogleStandIn.pathDecode(path.substring(0, slash)));
      if (b == null) {
        throw new Fail(404, "NoSuchBucket", "The specified bucket does not exist.");
      }
      String name = GoogleStandIn.pathDecode(path.substring(slash + 1));
      if (c.method.equals("GET") || c.method.equals("HEAD")) {
        // The XML path always reads the live version and ignores a generation query parameter,
        // whereas the Cloud Storage XML API serves the named generation of a versioned object.
        Obj o = live(b.objects.get(name));
        if (o == null) {
          throw new Fail(404, "NoSuchKey", "The specified key does not exist.");
        }
        media(c, o);
      } else if (c.method.equals("PUT")) {
        // From a PUT this stub keeps only Content-Type and passes no preconditions to create.
        // Headers such as x-goog-meta-*, Cache-Control, Content-Encoding and
        // x-goog-if-generation-match are not read here, while Cloud Storage stores or applies
        // them.
        JSONObject meta = new JSONObject();
        if (c.header("Content-Type") != null) {
          meta.put("contentType", c.header("Content-Type"));
        }
        Obj o = create(b, name, meta, c.body(), principal, new HashMap<String, String>());
        c.setHeader("ETag", "\"" + GoogleStandIn.hex(Base64.getDecoder().decode(o.res.getString("md5Hash"))) + "\"");
        c.setHeader("x-goog-generation", o.res.getString("generation"));
        c.send(200, null, null);
      } else if (c.method.equals("DELETE")) {
        Obj o = live(b.objects.get(name));
        if (o == null) {
          throw new Fail(404, "NoSuchKey", "The specified key does not exist.");
        }
        checkDeletable(b, o);
        retire(b, name, o);
        c.send(204, null, null);
      } else {
        throw new Fail(405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
      }
    } catch (Fail f) {
      String code = Character.isUpperCase(f.reason.charAt(0)) ? f.reason
          : f.status == 412 ? "PreconditionFailed" : f.status == 403 ? "AccessDenied" : "InvalidArgument";
      c.text(f.status, "application/xml; charset=UTF-8", "<?xml version='1.0' encoding='UTF-8'?><Error><Code>" + code
          + "</Code><Message>" + xmlText(f.getMessage()) + "</Message>"
          + (f.detail == null ? "" : f.detail) + "</Error>");
    }
  }

  private static String xmlText(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  /** Checks a V4 signed URL (GOOG4-RSA-SHA256 or GOOG4-HMAC-SHA256); the signer, or null when the URL is not signed. */
  private static String signedPrincipal(Call c) throws Exception {
    Map<String, String> q = new TreeMap<String, String>();
    Map<String, String> lower = new HashMap<String, String>();
    String signature = null;
    for (Map.Entry<String, String> e : GoogleStandIn.parseForm(c.rawQuery).entrySet()) {
      String k = e.getKey();
      String v = e.getValue();
      if (k.equalsIgnoreCase("X-Goog-Signature")) {
        signature = v;
      } else {
        q.put(GoogleStandIn.encode(k), GoogleStandIn.encode(v));
        lower.put(k.toLowerCase(), v);
      }
    }
    if (signature == null) {
      return null;
    }
    String algorithm = lower.get("x-goog-algorithm");
    String credential = lower.get("x-goog-credential");
    String date = lower.get("x-goog-date");
    String expires = lower.get("x-goog-expires");
    String signedHeaders = lower.get("x-goog-signedheaders");
    if (algorithm == null || credential == null || date == null || expires == null || signedHeaders == null) {
      throw new Fail(400, "InvalidArgument", "A signed URL needs X-Goog-Algorithm, X-Goog-Credential, X-Goog-Date,"
          + " X-Goog-Expires and X-Goog-SignedHeaders.");
    }
    SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    f.setLenient(false);
    long start;
    try {
      start = f.parse(date).getTime();
    } catch (Exception e) {
      throw new Fail(400, "InvalidArgument", "Invalid X-Goog-Date: " + date);
    }
    if (!expires.matches("\\d{1,7}") || Long.parseLong(expires) < 1 || Long.parseLong(expires) > 604800) {
      throw new Fail(400, "InvalidArgument", "X-Goog-Expires must be between 1 and 604800 seconds: " + expires);
    }
    long now = System.currentTimeMillis();
    if (now > start + 1000L * Long.parseLong(expires)) {
      throw new Fail(400, "ExpiredToken", "Invalid argument. Request has expired.");
    }
    if (now + 15 * 60000L < start) {
      throw new Fail(400, "InvalidArgument", "Request is not yet valid: X-Goog-Date is in the future.");
    }
    String[] cred = credential.split("/");
    if (cred.length < 5 || !cred[cred.length - 4].equals(date.substring(0, 8))
        || !cred[cred.length - 2].equals("storage") || !cred[cred.length - 1].equals("goog4_request")) {
      throw new Fail(400, "AuthorizationQueryParametersError", "Invalid credential scope: " + credential);
    }
    String accessId = credential.substring(0, credential.length() - (cred[cred.length - 4].length()
        + cred[cred.length - 3].length() + "/storage/goog4_request".length() + 2));
    String scope = credential.substring(accessId.length() + 1);
    StringBuilder canonical = new StringBuilder();
    canonical.append(c.method).append('\n').append(c.rawPath).append('\n');
    StringBuilder query = new StringBuilder();
    for (Map.Entry<String, String> e : q.entrySet()) {
      query.append(query.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
    }
    canonical.append(query).append('\n');
    for (String h : signedHeaders.split(";")) {
      String v = h.equalsIgnoreCase("host") ? c.header("Host") : c.header(h);
      canonical.append(h.toLowerCase()).append(':').append(v == null ? "" : v.trim()).append('\n');
    }
    canonical.append('\n').append(signedHeaders).append('\n').append("UNSIGNED-PAYLOAD");
    String toSign = algorithm + "\n" + date + "\n" + scope + "\n"
        + GoogleStandIn.hex(GoogleStandIn.sha256(canonical.toString().getBytes(StandardCharsets.UTF_8)));
    boolean ok;
    String principal;
    if (algorithm.equals("GOOG4-RSA-SHA256")) {
      principal = accessId;
      byte[] sig = GoogleStandIn.unhex(signature);
      ok = AuthService.isAccount(accessId) && sig != null && GoogleStandIn.rsaVerify(
          toSign.getBytes(StandardCharsets.UTF_8), sig);
    } else if (algorithm.equals("GOOG4-HMAC-SHA256")) {
      String[] key = AuthService.hmacKey(accessId);
      principal = key == null ? null : key[1];
      ok = false;
      if (key != null) {
        byte[] k = GoogleStandIn.hmac(("GOOG4" + key[0]).getBytes(StandardCharsets.UTF_8), cred[cred.length - 4]);
        k = GoogleStandIn.hmac(k, cred[cred.length - 3]);
        k = GoogleStandIn.hmac(k, "storage");
        k = GoogleStandIn.hmac(k, "goog4_request");
        ok = GoogleStandIn.hex(GoogleStandIn.hmac(k, toSign)).equalsIgnoreCase(signature);
      }
    } else {
      throw new Fail(400, "InvalidArgument", "Unsupported X-Goog-Algorithm: " + algorithm);
    }
    if (!ok) {
      Fail fail = new Fail(403, "SignatureDoesNotMatch", "Access denied.");
      fail.detail = "<StringToSign>" + xmlText(toSign) + "</StringToSign><CanonicalRequest>"
          + xmlText(canonical.toString()) + "</CanonicalRequest>";
      throw fail;
    }
    return principal;
  }

  // ---- partial responses ----------------------------------------------------------------------

  /** Parses a "fields" mask such as "items(name,acl/entity),nextPageToken" into a tree. */
  private static Map<String, Object> parseFields(String s, int[] at) {
    Map<String, Object> tree = new LinkedHashMap<String, Object>();
    while (at[0] < s.length()) {
      int start = at[0];
      while (at[0] < s.length() && "(),".indexOf(s.charAt(at[0])) < 0) {
        at[0]++;
      }
      String path = s.substring(start, at[0]);
      if (path.isEmpty()) {
        throw new Fail(400, "invalidParameter", "Invalid field selection " + s);
      }
      Map<String, Object> sub = null;
      if (at[0] < s.length() && s.charAt(at[0]) == '(') {
        at[0]++;
        sub = parseFields(s, at);
        if (at[0] >= s.length() || s.charAt(at[0]) != ')') {
          throw new Fail(400, "invalidParameter", "Invalid field selection " + s);
        }
        at[0]++;
      }
      Map<String, Object> node = tree;
      String[] names = path.split("/");
      for (int i = 0; i < names.length - 1; i++) {
        Object next = node.get(names[i]);
        if (!(next instanceof Map)) {
          next = new LinkedHashMap<String, Object>();
          node.put(names[i], next);
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> n = (Map<String, Object>) next;
        node = n;
      }
      node.put(names[names.length - 1], sub == null ? Boolean.TRUE : sub);
      if (at[0] < s.length() && s.charAt(at[0]) == ',') {
        at[0]++;
      } else {
        break;
      }
    }
    return tree;
  }

  @SuppressWarnings("unchecked")
  private static Object applyFields(Map<String, Object> mask, Object value) {
    if (value instanceof JSONArray) {
      JSONArray in = (JSONArray) value;
      JSONArray out = new JSONArray();
      for (int i = 0; i < in.length(); i++) {
        out.put(applyFields(mask, in.get(i)));
      }
      return out;
    }
    if (!(value instanceof JSONObject) || mask.containsKey("*")) {
      return value;
    }
    JSONObject in = (JSONObject) value;
    JSONObject out = new JSONObject();
    for (Iterator<Map.Entry<String, Object>> it = mask.entrySet().iterator(); it.hasNext();) {
      Map.Entry<String, Object> e = it.next();
      if (in.has(e.getKey())) {
        Object v = in.get(e.getKey());
        out.put(e.getKey(), e.getValue() instanceof Map ? applyFields((Map<String, Object>) e.getValue(), v) : v);
      }
    }
    return out;
  }
}
