/*
 * Parameter metadata for callable statements. It hands the procedure definition to the shared base
 * class, which supplies all the behaviour.
 */
package cdata.jdbc.googlecloudstorage;

import FenraRel.ProcedureDefinition;
import FenraRel.BaseCallableParameterMetaData;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

public class GoogleCloudStorageCallableParameterMetaData extends BaseCallableParameterMetaData
  implements ParameterMetaData
{
  public GoogleCloudStorageCallableParameterMetaData(ProcedureDefinition procedure)
    throws SQLException
  {
    super(procedure);
  }
}
