package FenraRel;

import java.util.ArrayList;
import java.util.List;

/**
 * What an executor is asked for: the sources of a statement's rows, level by level (a statement
 * of one table has one source at level 0), and the parameter values.
 */
public class QueryRequest
{
  private final ResultRequest target;
  private Object[] parameters;

  public QueryRequest(SqlStatement statement)
  {
    TableRef table = statement.getTable();
    // Only a statement with no table and at least one column gets a scalar: its first column's
    // expression.
    Expression scalar = table == null && statement.getColumns().size() > 0 ? statement.getColumns().get(0).getExpression() : null;
    // The last argument is true when the statement selects no columns.
    this.target = new ResultRequest(null, table == null ? null : table.getSchemaName(), statement.getTableName(), scalar, statement.getColumns().isEmpty());
  }

  public ResultRequest getTarget() { return this.target; }

  public List<ResultRequest> getResultInfos(int level)
  {
    List<ResultRequest> results = new ArrayList<ResultRequest>();
    // Every level other than 0 gives an empty list.
    if (level == 0) {
      results.add(this.target);
    }
    return results;
  }

  public Object[] getParameters() { return this.parameters; }
  public void setParameters(Object[] parameters) { this.parameters = parameters; }
}
