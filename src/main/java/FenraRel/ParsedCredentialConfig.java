package FenraRel;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A credential configuration read from a connection property whose value is itself a list of
 * Name=Value; pairs (AWSWorkloadIdentityConfig, AzureWorkloadIdentityConfig).
 */
public class ParsedCredentialConfig extends CredentialConfig
{
  public ParsedCredentialConfig(TaskContext connection, String propName) throws Exception
  {
    // The property's value is a second list of Name=Value; pairs, and each pair is stored through
    // setValue.
    Hashtable values = PropertyParser.parse(connection.getProperty(propName));
    // Hashtable enumeration order is unspecified, so setValue calls do not follow the order of the
    // text.
    for (Enumeration e = values.keys(); e.hasMoreElements();) {
      String name = (String)e.nextElement();
      setValue(name, (String)values.get(name));
    }
  }
}
