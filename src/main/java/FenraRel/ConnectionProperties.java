package FenraRel;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * The item of an operation (or a bag of settings of its own): its inputs by name (the config's parameters; "connection" is the
 * connection itself, "stream:name" the input name as a stream) and the row it writes, which
 * emit adds to the output.
 */
public class ConnectionProperties
{
  private final TaskConfig config;
  private final TaskOutput output;

  public ConnectionProperties(TaskConfig config, TaskOutput output)
  {
    this.config = config;
    this.output = output;
  }

  /** A bag of settings of its own, with no operation behind it. */
  public ConnectionProperties()
  {
    // The TaskConfig has no statement, type or schema, and there is no output.
    this(new TaskConfig(null, null, null), null);
  }

  public String get(String name)
  {
    return getString(name);
  }

  public void set(String name, Object value)
  {
    this.config.setParameter(name, value);
  }

  public Object getValue(String name)
  {
    if (name.toLowerCase().startsWith("stream:")) {
      // "stream:" is 7 characters, so "stream:file" reads input "file". Bytes get a new stream on
      // each call; text and other types give null.
      Object value = this.config.getValue(name.substring(7));
      return value instanceof byte[] ? new ByteArrayInputStream((byte[])value) : value instanceof InputStream ? value : null;
    }
    // "connection", in any case, answers with the output's context instead of an input of that
    // name.
    return name.equalsIgnoreCase("connection") ? this.output.getContext() : this.config.getValue(name);
  }

  public Object getObject(String name)
  {
    return getValue(name);
  }

  public String getString(String name)
  {
    return this.config.getParameter(name);
  }

  public String getInput(String name)
  {
    return getString(name);
  }

  /** The length of an input's text, 0 when it has none. */
  public int getLength(String name)
  {
    String value = getString(name);
    return value == null ? 0 : value.length();
  }

  /** Sets a column of the row being written. */
  public void put(String name, String value)
  {
    // Sets the column on the current row only; nothing reaches the output before emit.
    this.output.setColumn(name, value);
  }

  public void setOutput(String name, String value)
  {
    put(name, value);
  }

  /** Adds the row being written to the output and starts the next one. */
  public void emit()
  {
    this.output.commitRow();
  }

  public void commit()
  {
    emit();
  }
}
