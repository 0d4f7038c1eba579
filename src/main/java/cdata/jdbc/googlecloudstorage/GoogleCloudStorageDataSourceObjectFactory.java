/*
 * Rebuilds a data source from a naming Reference written by
 * GoogleCloudStorageDataSource.getReference. It picks the plain or pooled type by the stored class
 * name and passes the stored URL to its constructor.
 */
package cdata.jdbc.googlecloudstorage;

import FenraRel.DriverUtils;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class GoogleCloudStorageDataSourceObjectFactory
  implements ObjectFactory
{
  public static final String DATA_SOURCE = GoogleCloudStorageDataSource.class.getName();
  public static final String POOLED_DATA_SOURCE = GoogleCloudStorageConnectionPoolDataSource.class.getName();

  @Override
  public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment)
    throws Exception
  {
    // obj must be a Reference; any other object fails this cast with a ClassCastException.
    Reference reference = (Reference)obj;
    RefAddr classAddr = reference.get(GoogleCloudStorageDataSource.REF_NAME_CLASS);
    // A missing class entry, a missing URL entry or an empty URL throws an SQLException rather
    // than returning null.
    if ((null == classAddr) || (null == classAddr.getContent())) {
      throw DriverUtils.newSQLException("Invalid class name of the DataSource Reference.");
    }

    RefAddr urlAddr = reference.get(GoogleCloudStorageDataSource.REF_NAME_URL);
    if ((null == urlAddr) || (null == urlAddr.getContent()) || (((String)urlAddr.getContent()).length() == 0))
    {
      throw DriverUtils.newSQLException("Invalid url connection string of DataSource Reference.");
    }

    String className = (String)classAddr.getContent();
    // The class name must match exactly, so a subclass of either data source is not recognised and
    // reaches the final error.
    if (DATA_SOURCE.equals(className)) {
      return new GoogleCloudStorageDataSource((String)urlAddr.getContent());
    }
    if (POOLED_DATA_SOURCE.equals(className)) {
      return new GoogleCloudStorageConnectionPoolDataSource((String)urlAddr.getContent());
    }
    throw DriverUtils.newSQLException("Invalid GoogleCloudStorageDataSource Reference.");
  }
}

/* 返回实例，通过getObjectInstance方法。 */
