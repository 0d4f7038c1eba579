/*
 * Describes a procedure call's parameters for JDBC from a catalog ProcedureDefinition. The
 * constructor takes the procedure's input columns once, and each getter checks the 1-based index
 * through input before it reads the matching column. Every parameter is reported as IN with scale
 * 0.
 */
package FenraRel;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * The parameters of a call of a stored procedure: the procedure's inputs, in order, as IN
 * parameters.
 */
public class BaseCallableParameterMetaData implements ParameterMetaData
{
  /**
   * Procedure inputs in call order; parameter n is inputs[n - 1].
   */
  private final ColumnInfo[] inputs;

  public BaseCallableParameterMetaData(ProcedureDefinition procedure) throws SQLException
  {
    if (procedure == null) {
      throw new SQLException("The procedure is not known.");
    }
    // Null inputs become an empty array, so getParameterCount gives 0 and every index throws.
    this.inputs = procedure.getInputs() == null ? new ColumnInfo[0] : procedure.getInputs();
  }

  private ColumnInfo input(int param) throws SQLException
  {
    // Valid indexes run from 1 to the input count; 0, a negative number or one past the end throws
    // SQLException.
    if (param < 1 || param > this.inputs.length) {
      throw new SQLException("Parameter index " + param + " is out of range.");
    }
    return this.inputs[param - 1];
  }

  public int getParameterCount() throws SQLException { return this.inputs.length; }
  public int isNullable(int param) throws SQLException { return input(param).isNullable() ? parameterNullable : parameterNoNulls; }
  public boolean isSigned(int param) throws SQLException { return BaseResultSetMetaData.signed(input(param).getType()); }
  /**
   * A negative type detail is reported as precision 0.
   */
  public int getPrecision(int param) throws SQLException { return Math.max(input(param).getTypeInfo(), 0); }
  /**
   * The index is checked only so that a bad index throws here as it does in the other getters.
   */
  public int getScale(int param) throws SQLException { input(param); return 0; }
  public int getParameterType(int param) throws SQLException { return input(param).getType(); }
  public String getParameterTypeName(int param) throws SQLException { return BaseResultSetMetaData.typeName(input(param).getType()); }
  public String getParameterClassName(int param) throws SQLException { return BaseResultSet.javaClass(input(param).getType()).getName(); }
  public int getParameterMode(int param) throws SQLException { input(param); return parameterModeIn; }

  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    if (iface.isInstance(this)) {
      return iface.cast(this);
    }
    throw new SQLException("Cannot unwrap to " + iface.getName());
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }
}
