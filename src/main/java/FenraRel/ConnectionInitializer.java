package FenraRel;

import java.sql.Driver;
import java.util.Properties;

/**
 * The driver's own side of a JDBC connection: what the driver sets up after creating it.
 */
public interface ConnectionInitializer
{
  /**
   * ConnectionImpl runs the connection test here when ConnectOnOpen is true.
   */
  void initialize(Driver driver, Properties info) throws Exception;

  void setUrl(String url);

  TaskContext getTaskContext();
}
