package FenraRel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Plans the request of one statement on one table: which selected columns the service returns,
 * and which conditions of the WHERE clause it applies. A condition is sent when one side is a
 * filterable column, the other a value, and the column supports the operator; what is not sent
 * is left for the client (isComplete tells whether anything is).
 */
public abstract class BaseQuery
{
  protected final SqlStatement statement;
  protected StatementType statementType;
  protected final TableSchema tableSchema;
  protected String requestUrl;
  protected final Hashtable<String, FilterCondition> filters = new Hashtable<String, FilterCondition>();
  protected final Hashtable<String, FilterCondition> modifiers = new Hashtable<String, FilterCondition>();
  protected final List<PostProcessingStep> clientSideOperations = new ArrayList<PostProcessingStep>();
  private final List<Expression> unsent = new ArrayList<Expression>();

  protected BaseQuery(SqlStatement statement, TableSchema tableSchema)
  {
    this.statement = statement;
    this.tableSchema = tableSchema;
    this.statementType = statement.getType();
  }

  /**
   * Plans the statement: the select list, then each condition joined by AND; for an INSERT, each
   * column given a value is validated and becomes a parameter of the request.
   */
  public void analyze() throws StorageException
  {
    if (this.statementType == StatementType.INSERT) {
      for (int i = 0; i < this.statement.getArguments().size(); i++) {
        ColumnInfo column = this.tableSchema.getColumn(this.statement.getArgumentNames().get(i));
        String value = String.valueOf(literal(this.statement.getArguments().get(i)));
        validateColumn(new FilterCondition(column.getName(), value, Operator.EQUAL, column));
        // INSERT values skip the filterable and operator checks of addFilterCondition; only
        // validateColumn can refuse them.
        addColumnFilter(Operator.EQUAL, new Operand(null, column), new Operand(value, null));
      }
    }
    // The client also reads the columns that its WHERE, ORDER BY, GROUP BY and expressions name.
    List<String> selected = new ArrayList<String>();
    for (SelectedColumn column : this.statement.getColumns()) {
      addSelectedColumn(column);
      selected.add(String.valueOf(column.getName()).toLowerCase());
    }
    // Referenced columns are added only when the select list is not empty; names compare in lower
    // case, so each is requested once.
    for (String name : this.statement.getColumns().isEmpty() ? new ArrayList<String>() : this.statement.getReferencedColumns()) {
      if (!selected.contains(name.toLowerCase())) {
        selected.add(name.toLowerCase());
        addSelectedColumn(new SelectedColumn(new ColumnReference(null, name), null));
      }
    }
    ArrayList<FilterCondition> sent = new ArrayList<FilterCondition>();
    // Only AND is split; an OR stays whole and, not being one comparison, is left for the client.
    for (Expression condition : conjuncts(this.statement.getWhere(), new ArrayList<Expression>())) {
      if (!(condition instanceof ExpressionNode) || !processOperand((ExpressionNode)condition, sent, false)) {
        this.unsent.add(condition);
      }
    }
    // Runs last, once the selected columns and filters are known.
    prepareOperation();
  }

  /** The conditions of a WHERE clause that are joined by AND. */
  static List<Expression> conjuncts(Expression e, List<Expression> into)
  {
    // Conditions are collected left to right; a null clause gives an empty list.
    if (e instanceof BinaryExpression && ((BinaryExpression)e).getOperator() == Operator.AND) {
      conjuncts(((BinaryExpression)e).getLeft(), into);
      conjuncts(((BinaryExpression)e).getRight(), into);
    } else if (e != null) {
      into.add(e);
    }
    return into;
  }

  /** The value of a literal of the statement, or null when it has none. */
  static Object literal(Expression e)
  {
    try {
      // Any exception gives null, so a failed literal and a NULL literal look the same to callers.
      return e.evaluate(new EvalContext(null), null);
    } catch (Exception x) {
      return null;
    }
  }

  /** The conditions and values the service is sent, by parameter name. */
  public Hashtable<String, FilterCondition> getFilters()
  {
    return this.filters;
  }

  /** Builds the request for the current page. */
  public String getRequestUrl() throws StorageException
  {
    // Rebuilt on every call; the URL is whatever buildRequestParams left in requestUrl.
    buildRequestParams();
    return this.requestUrl;
  }

  /** True when the service applies every condition, so the client need not filter again. */
  public boolean isComplete(ExpressionNode node)
  {
    // The answer covers the whole WHERE clause, whatever node is passed.
    return this.unsent.isEmpty();
  }

  /** Sends the condition when it compares a column of the table with a value. */
  public boolean processOperand(ExpressionNode node, ArrayList<FilterCondition> map, boolean isHaving) throws StorageException
  {
    if (!(node instanceof BinaryExpression)) {
      return false;
    }
    BinaryExpression e = (BinaryExpression)node;
    // Only column-then-value is sent; a condition written as 5 < price, or comparing two columns,
    // is left for the client.
    if (!(e.getLeft() instanceof ColumnReference) || !(e.getRight() instanceof ConstantExpression)) {
      return false;
    }
    Object value = literal(e.getRight());
    // A NULL, or a value that cannot be evaluated, is left for the client.
    if (value == null) {
      return false;
    }
    ColumnInfo column = this.tableSchema.getColumn(((ColumnReference)e.getLeft()).getColumnName());
    return addFilterCondition(e.getOperator(), new Operand(null, column), new Operand(String.valueOf(value), null), isHaving);
  }

  public void prepareOperation() throws StorageException
  {
  }

  /** A column of the table is returned; an expression is computed by the client. */
  public boolean addSelectedColumn(SelectedColumn column)
  {
    return column.getName() != null;
  }

  protected abstract void buildRequestParams() throws StorageException;

  public void validateColumn(FilterCondition condition) throws StorageException
  {
  }

  /**
   * Every condition's column is first validated for the statement; it is then sent when the column
   * is filterable and supports the operator.
   */
  public boolean addFilterCondition(Operator operator, Operand leftOperand, Operand rightOperand, boolean isHaving) throws StorageException
  {
    ColumnInfo column = leftOperand.column;
    // Validation comes before the filterable check, so validateColumn can refuse a condition on a
    // column the service would never filter.
    validateColumn(new FilterCondition(column.getName(), rightOperand.value, operator, column));
    String supported = column.getProperty("other:supportedoperators");
    if (!"true".equalsIgnoreCase(column.getProperty("other:filterable")) || supported == null) {
      return false;
    }
    for (String op : ConfigUtils.split(supported, ",")) {
      if (op.equalsIgnoreCase(BinaryExpression.getOperatorName(operator))) {
        addColumnFilter(operator, leftOperand, rightOperand);
        return true;
      }
    }
    return false;
  }

  public void addColumnFilter(Operator operator, Operand leftOperand, Operand rightOperand)
  {
    // Filters are keyed by the normalized column name, so a later condition or value for the same
    // column replaces the earlier one.
    String name = ConfigUtils.normalize(leftOperand.column.getName());
    this.filters.put(name, new FilterCondition(name, rightOperand.value, operator, leftOperand.column));
  }
}
