package FenraRel;

import java.util.Hashtable;

/**
 * What a sign-in step works with: the connection (attribute "connection"), its parameters (names
 * compared without regard to case; they are also its inputs and its action's attributes), other
 * attributes, and its outputs, which go to a procedure's output row when there is one and are
 * kept for the caller to read back.
 */
public class RequestContext
{
  private final TaskContext connection;
  private final TaskOutput output;
  private final StorageObject params = new StorageObject();
  private final StorageObject outputs = new StorageObject();
  private final StorageObject storageObject = new StorageObject();
  private final Hashtable<String, Object> attributes = new Hashtable<String, Object>();

  public RequestContext(TaskContext connection, TaskOutput output)
  {
    this.connection = connection;
    this.output = output;
  }

  public Object getAttribute(String name)
  {
    // "connection", in any case, always gives the connection and never a stored attribute. Other
    // names are lowercased, so lookups ignore case.
    return name.equalsIgnoreCase("connection") ? this.connection : this.attributes.get(name.toLowerCase());
  }

  public void setAttribute(String name, Object value)
  {
    // Hashtable rejects null values, so a null value removes the attribute.
    if (value == null) {
      this.attributes.remove(name.toLowerCase());
    } else {
      this.attributes.put(name.toLowerCase(), value);
    }
  }

  public String getParam(String name)
  {
    return this.params.get(name);
  }

  public void setParam(String name, String value)
  {
    this.params.set(name, value);
  }

  /** A parameter, else the connection's property of that name. */
  public String getProperty(String name)
  {
    String value = this.params.get(name);
    // A parameter wins over the connection's property; with no connection, a missing parameter
    // gives null.
    return value != null || this.connection == null ? value : this.connection.getProperty(name);
  }

  /** The parameters as a bag. */
  public StorageObject getInput()
  {
    return this.params;
  }

  /** The connection's settings as a bag. */
  public StorageObject getConnection()
  {
    // A new bag is built on each call; it stays empty unless the connection is a
    // ConnectionSettings.
    StorageObject settings = new StorageObject();
    if (this.connection instanceof ConnectionSettings) {
      Hashtable props = ((ConnectionSettings)this.connection).getProperties();
      for (java.util.Enumeration e = props.keys(); e.hasMoreElements();) {
        String name = (String)e.nextElement();
        settings.set(name, props.get(name));
      }
    }
    return settings;
  }

  /** The services of the context: "language.service" looks up "_connection", the connection's settings. */
  public Object getService(String name)
  {
    // Each call makes a new registry; a name other than "language.service" gets an empty one.
    ServiceRegistry registry = new ServiceRegistry();
    if (name.equalsIgnoreCase("language.service")) {
      registry.register("_connection", getConnection());
    }
    return registry;
  }

  public void setOutput(String name, String value)
  {
    // Outputs are kept even when there is no output row, so getOutputs still returns them.
    this.outputs.set(name, value);
    if (this.output != null) {
      this.output.setColumn(name, value);
    }
  }

  /** The outputs set so far. */
  public StorageObject getOutputs()
  {
    return this.outputs;
  }

  /** Ends the output row. */
  public void finish()
  {
    if (this.output != null) {
      // Without an output row, finishing does nothing.
      this.output.commitRow();
    }
  }

  /** Logs a step of the sign-in to the connection's log file. */
  public void logStatus(String status, String detail)
  {
    Logger logger = this.connection == null ? null : this.connection.getLogger();
    if (logger != null) {
      // With no detail the format takes only the status; with one it is "status: detail".
      logger.log(2, LogCategory.AUTH, detail == null ? "{0}" : "{0}: {1}", status, detail);
    }
  }

  /** A bag the sign-in keeps values in (such as AWS credentials). */
  public StorageObject getStorageObject()
  {
    return this.storageObject;
  }

  /** The service's base URL, where a request starts. */
  public String getBaseUrl()
  {
    return RequestPaths.BASE_URL;
  }

  /** A new bag of token-request properties. */
  public PropertyBag createProperties()
  {
    return new PropertyBag();
  }

  /** Runs the token operation and puts the token it got into props. */
  public void exchange(MsiTokenOperation operation, PropertyBag props) throws StorageException
  {
    // The token is taken from the first result row.
    props.set("OAuthAccessToken", request(operation, props)[0].get("OAuthAccessToken"));
  }

  /** Runs the token operation; its result rows. */
  public PropertyBag[] request(MsiTokenOperation operation, PropertyBag props) throws StorageException
  {
    // The operation gives one row, so the result is a one-element array.
    return new PropertyBag[] { operation.execute(this, props) };
  }

  // The same members under the names the other callers use.
  public Object get(String name) { return getAttribute(name); }
  public String getParameter(String name) { return getParam(name); }
  public String getInput(String name) { return getParam(name); }
  public StorageObject getAction() { return getInput(); }
  public void complete() { finish(); }
}
