package FenraRel;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Vector;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONTokener;

/**
 * Connection to a REST storage service. A request is built from a URL, query parameters, headers
 * and a body and sent on the driver's HTTP transport; an error answer goes with its body to the
 * service's throwServerError, and a JSON answer is read by path. upload sends a source in
 * fragments of FragmentSize bytes, each through the service's uploadFragment.
 */
public abstract class RestConnection
{
  /** Bytes in one upload fragment; -1 (unset) sends the whole source as one fragment. */
  protected int fragmentSize = -1;
  /** The transport always follows redirects. */
  protected boolean followRedirects = true;
  /** The transport's client keeps its connections open between requests. */
  protected boolean keepAlive = true;
  /** Bytes of the upload that the service has taken. */
  protected long bytesSent;
  /**
   * reset leaves the description as it is.
   */
  protected TextBuffer description = new TextBuffer();
  protected TextBuffer stateBuffer = new TextBuffer();
  /** Headers of the next request (NameValue). */
  protected Vector headers = new Vector();
  /** Query parameters of the next request (NameValue). */
  protected Vector params = new Vector();
  protected ScriptEngine jsonParser = new ScriptEngine();

  private final TaskContext context;
  private String url = "";
  private byte[] body;
  private String authorization = "";
  private String contentType = "";
  private String contentEncoding = "";
  private String otherHeaders = "";
  private String uploadName = "";
  /**
   * Kept after finishRequest, until resetResponse or the next request.
   */
  private byte[] responseBody;

  /** settings, when it is a TaskContext, gives the requests their time-out and log. */
  public RestConnection(Object parent, Object settings)
  {
    // Any other settings object leaves the requests without a context.
    this.context = settings instanceof TaskContext ? (TaskContext) settings : null;
  }

  public String getUploadName()
  {
    return this.uploadName;
  }

  public void setUploadName(String newValue)
  {
    this.uploadName = newValue;
  }

  public int getFragmentSize()
  {
    return this.fragmentSize;
  }

  public void setFragmentSize(int newValue)
  {
    this.fragmentSize = newValue;
  }

  /** Further request headers, as "Name: value" lines separated by CRLF. */
  public String getOtherHeaders()
  {
    return this.otherHeaders;
  }

  public void setOtherHeaders(String newValue)
  {
    this.otherHeaders = newValue;
  }

  public void setDescription(String newValue)
  {
    this.description.set(newValue);
  }

  /** Back to the state of a new connection. */
  public void reset()
  {
    // The description, URL-independent headers (otherHeaders), authorization, content type and
    // encoding are not cleared by reset.
    this.fragmentSize = -1;
    this.followRedirects = true;
    this.keepAlive = true;
    this.bytesSent = 0;
    this.stateBuffer.clear();
    resetResponse();
    finishRequest();
    resetUploadPhase();
  }

  /**
   * "name=value" sets a setting and returns ""; "name" returns its value. Names are
   * case-insensitive.
   */
  public String config(String setting)
  {
    // Only the first '=' splits, so "a=b=c" sets a to "b=c"; a setting without '=' is a read, with
    // a null value.
    int eq = setting.indexOf('=');
    if (eq < 0)
      return config(new ConfigEntry(setting, null));
    return config(new ConfigEntry(setting.substring(0, eq), setting.substring(eq + 1)));
  }

  /** Reads (isGet) or writes one setting; a service handles its own settings before these. */
  protected String config(ConfigEntry param) throws CloudStorageException
  {
    // Every name reaches this error unless a subclass handles it first.
    throw new CloudStorageException(202, "Unknown configuration setting: " + param.getName() + ".");
  }

  /**
   * Sends source in fragments of FragmentSize bytes (the last may be shorter), each through
   * uploadFragment. A resumed upload is given the source from its first byte not yet sent.
   */
  public void upload(InputStream source) throws IOException
  {
    DataChunk fragment = new DataChunk();
    byte[] buf = new byte[65536];
    boolean end = false;
    while (!end)
    {
      fragment.clear();
      // With no fragment size set, the inner loop reads to the end, so the whole source is one
      // fragment.
      while (this.fragmentSize <= 0 || fragment.length() < this.fragmentSize)
      {
        // For example, fragmentSize 100000 reads 65536, then 34464; a 250000-byte source goes as
        // 100000, 100000 and 50000.
        int want = this.fragmentSize <= 0 ? buf.length : Math.min(buf.length, this.fragmentSize - fragment.length());
        int read = source.read(buf, 0, want);
        if (read < 0)
        {
          end = true;
          break;
        }
        fragment.append(buf, read);
      }
      // A source whose length is a multiple of the fragment size ends on an empty fragment, which
      // is not sent.
      if (fragment.length() > 0)
        uploadFragment(fragment, fragment.length());
    }
  }

  /** Sends one fragment of an upload; length is its size in bytes. */
  protected abstract void uploadFragment(DataChunk fragment, long length);

  /**
   * Sends a request to url with method (see execute) and the first length bytes of data (all of
   * them when length is negative); removeStream drops the body once it is sent.
   */
  protected abstract void sendRequest(String url, int method, byte[] data, int length, boolean removeStream);

  /** Throws the service's error for an answer of status 400 or more whose body is errorBody. */
  protected abstract void throwServerError(TextBuffer errorBody);

  /** Clears what was set for one request: its headers and query parameters. */
  protected void resetUploadPhase()
  {
    this.headers.clear();
    this.params.clear();
  }

  /** The pieces of text between occurrences of separator, empty ones included, added to out. */
  protected void split(String text, String separator, StringList out)
  {
    Tokenizer pieces = new Tokenizer();
    pieces.init(text, separator);
    while (pieces.hasNext())
      out.add(pieces.next());
  }

  /**
   * Hashes data with the digest algorithm alg ("sha1", "sha256", ...), or takes its HMAC under
   * key when key is not empty. The raw digest goes to digest, its text to out: base64, or hex
   * (upper case when upperCase).
   */
  protected void computeHash(String alg, String key, DataChunk data, DataChunk digest,
    boolean base64, boolean upperCase, TextBuffer out)
  {
    byte[] hash;
    try
    {
      // Only an empty key gives a plain digest; any other key gives an HMAC.
      if (key.length() == 0)
      {
        hash = MessageDigest.getInstance(alg).digest(data.getBytes());
      }
      else
      {
        // The algorithm is looked up as "Hmac" joined to alg, such as "Hmacsha256".
        Mac mac = Mac.getInstance("Hmac" + alg);
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "Hmac" + alg));
        hash = mac.doFinal(data.getBytes());
      }
    }
    catch (GeneralSecurityException e)
    {
      // An unknown algorithm or a key the HMAC refuses is error -1.
      throw new CloudStorageException(-1, e.getMessage());
    }
    digest.setBytes(hash);
    if (base64)
      out.set(Base64.getEncoder().encodeToString(hash));
    else
      out.set(upperCase ? HexFormat.of().withUpperCase().formatHex(hash) : HexFormat.of().formatHex(hash));
  }

  protected void addParam(String name, String value)
  {
    this.params.add(new NameValue(name, value));
  }

  protected void addHeader(String name, String value)
  {
    this.headers.add(new NameValue(name, value));
  }

  protected void addIntHeader(String name, int value)
  {
    addHeader(name, String.valueOf(value));
  }

  protected void setAuthorization(String value)
  {
    this.authorization = value;
  }

  protected void setContentType(String value)
  {
    this.contentType = value;
  }

  protected void setContentEncoding(String value)
  {
    this.contentEncoding = value;
  }

  protected void setUrl(String value)
  {
    this.url = value;
  }

  protected void setBody(byte[] data, int offset, int length)
  {
    // The range is copied, so the caller may reuse data; an out-of-range offset or length throws.
    this.body = Arrays.copyOfRange(data, offset, offset + length);
  }

  /**
   * Sends the request: method 1 is GET, 2 is POST with the body. The answer's body is kept for
   * the JSON reader; an answer of status 400 or more goes to throwServerError, a failure to reach
   * the service is error -1. removeStream drops the body once it is sent.
   */
  protected void execute(int method, boolean removeStream)
  {
    StorageRequest request = new StorageRequest(this.context);
    request.setUrl(this.url);
    if (this.authorization.length() > 0)
      request.setAuthorization(this.authorization);
    // A body is sent only for POST; an empty content type sends none.
    request.setBody(this.contentType.length() > 0 ? this.contentType : null, method == 2 ? this.body : null);
    if (this.contentEncoding.length() > 0)
      request.addHeader("Content-Encoding", this.contentEncoding);
    Tokenizer lines = new Tokenizer();
    lines.init(this.otherHeaders, "\r\n");
    lines.setSkipEmpty(true);
    while (lines.hasNext())
    {
      String line = lines.next();
      int colon = line.indexOf(':');
      // A line with no colon, or one that starts with a colon, is skipped; name and value are
      // trimmed.
      if (colon > 0)
        request.addHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
    }
    HttpRequest exchange = new HttpRequest(request);
    HttpTransport transport = new HttpTransport();
    try
    {
      this.responseBody = transport.send(exchange, method == 2 ? "POST" : "GET");
    }
    catch (StorageException e)
    {
      // When throwServerError returns, or the status is below 400, the failure is error -1.
      if (exchange.getStatusCode() >= 400)
        throwServerError(new TextBuffer(new String(transport.getErrorBody(), StandardCharsets.UTF_8)));
      throw new CloudStorageException(-1, e.getMessage());
    }
    finally
    {
      // The body is dropped even when the request fails.
      if (removeStream)
        this.body = null;
    }
  }

  /** Sends a request whose body, when not empty, is the JSON text json, and reads its JSON answer. */
  protected void sendJsonRequest(String url, int method, String json)
  {
    // An empty json sends an empty body without a content type.
    if (json.length() > 0)
      setContentType("application/json");
    byte[] data = json.getBytes(StandardCharsets.UTF_8);
    sendRequest(url, method, data, data.length, false);
    // The answer is read as UTF-8.
    this.jsonParser.setInput(new String(this.responseBody, StandardCharsets.UTF_8));
    this.jsonParser.parse();
  }

  /** Selects the element of the JSON answer at path ("/json/name"). */
  protected void setJsonPath(String path)
  {
    this.jsonParser.select(path);
  }

  /** Selects the element at path if the JSON answer has one. */
  protected boolean hasJsonPath(String path)
  {
    try
    {
      // A path the answer does not have counts as absent only when select throws
      // IllegalArgumentException.
      this.jsonParser.select(path);
      return true;
    }
    catch (IllegalArgumentException e)
    {
      return false;
    }
  }

  /** The selected JSON value as text; a string without its quotes and escapes. */
  protected String getJsonValue()
  {
    String value = this.jsonParser.getValue();
    // Only a string is decoded; a number, boolean, object or array is returned as its raw JSON
    // text.
    return value.startsWith("\"") ? (String) new JSONTokener(value).nextValue() : value;
  }

  /** Whether the selected JSON value is null. */
  protected boolean isNull()
  {
    return "null".equals(this.jsonParser.getValue());
  }

  /** Ends the exchange: the request's URL and body are dropped; its answer stays readable. */
  protected void finishRequest()
  {
    this.url = "";
    // The answer stays readable until resetResponse.
    this.body = null;
  }

  /** Drops the answer of the last request. */
  protected void resetResponse()
  {
    this.responseBody = null;
  }

  /** The transport's client keeps and closes its own connections; there is none to close here. */
  protected void disconnect()
  {
  }
}
