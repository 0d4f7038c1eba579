package FenraRel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.AnalyticExpression;
import net.sf.jsqlparser.expression.CaseExpression;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.NotExpression;
import net.sf.jsqlparser.expression.WhenClause;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.SignedExpression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.ComparisonOperator;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.ParenthesedExpressionList;
import net.sf.jsqlparser.parser.CCJSqlParser;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectItem;

/**
 * A parsed SQL statement in the engine's own terms: its kind, its table, the select list, the
 * WHERE condition and the row limit. JSqlParser reads the SQL text (with [bracketed] names);
 * the values of ? markers are bound as literals while the statement is built.
 */
public class SqlStatement implements Connection2
{
  private final StatementType type;
  private final String sql;
  private TableRef table;
  private final List<SelectedColumn> columns = new ArrayList<SelectedColumn>();
  private Expression where;
  private int limit = -1;
  private final Object[] parameters;
  private final List<Expression> groupBy = new ArrayList<Expression>();
  private final ItemList<OrderItem> orderBy = new ItemList<OrderItem>();
  private final List<AggregateExpression> aggregates = new ArrayList<AggregateExpression>();
  private final List<Expression> partitionBy = new ArrayList<Expression>();
  private ItemList<OrderItem> windowOrder;
  private final List<String> referenced = new ArrayList<String>();
  private boolean inWhere;

  private SqlStatement(StatementType type, String sql, Object[] parameters)
  {
    this.type = type;
    this.sql = sql;
    this.parameters = parameters == null ? new Object[0] : parameters;
  }

  public StatementType getType() { return this.type; }
  public TableRef getTable() { return this.table; }
  public String getTableName() { return this.table == null ? null : this.table.getName(); }

  /** The select list; empty for SELECT *. */
  public List<SelectedColumn> getColumns() { return this.columns; }
  public Expression getWhere() { return this.where; }

  /** The most rows the statement returns, or -1 for no limit. */
  public int getLimit() { return this.limit; }

  public List<Expression> getGroupBy() { return this.groupBy; }
  public ItemList<OrderItem> getOrderBy() { return this.orderBy; }

  /** The aggregates the statement calls, each computed into a column of its own. */
  public List<AggregateExpression> getAggregates() { return this.aggregates; }

  /** The window of ROW_NUMBER() OVER (PARTITION BY ... ORDER BY ...), or null without one. */
  public ItemList<OrderItem> getWindowOrder() { return this.windowOrder; }
  public List<Expression> getPartitionBy() { return this.partitionBy; }

  /** The table columns the statement names anywhere. */
  public List<String> getReferencedColumns() { return this.referenced; }

  /** Grouping, aggregates, a window or an order need every row before the first is given. */
  public boolean needsAllRows()
  {
    return !this.groupBy.isEmpty() || !this.aggregates.isEmpty() || !this.orderBy.isEmpty() || this.windowOrder != null;
  }

  /** The compiled plan: a projection of the select list. */
  public PlanNode getCompiled() { return new ProjectionPlan(this.columns.size(), 0); }

  @Override
  public String toString() { return this.sql; }

  public static SqlStatement parse(String sql, Object[] parameters) throws StorageException
  {
    Statement parsed;
    try {
      parsed = CCJSqlParserUtil.parse(sql, new Consumer<CCJSqlParser>() {
        public void accept(CCJSqlParser parser) { parser.withSquareBracketQuotation(true); }
      });
    } catch (JSQLParserException e) {
      Throwable cause = e.getCause() == null ? e : e.getCause();
      throw new StorageException("Parser", "Malformed SQL statement: " + firstLine(cause.getMessage()), e);
    }
    if (parsed instanceof PlainSelect) {
      SqlStatement statement = new SqlStatement(StatementType.SELECT, sql, parameters);
      statement.readSelect((PlainSelect)parsed);
      return statement;
    }
    throw new StorageException("Parser", "This kind of statement is not supported: " + firstLine(sql));
  }

  private static String firstLine(String text)
  {
    int end = text == null ? -1 : text.indexOf('\n');
    return end < 0 ? text : text.substring(0, end);
  }

  private void readSelect(PlainSelect select) throws StorageException
  {
    if (!(select.getFromItem() instanceof Table) || select.getJoins() != null) {
      throw new StorageException("Parser", "A query must read one table: " + this.sql);
    }
    this.table = tableRef((Table)select.getFromItem());
    for (SelectItem<?> item : select.getSelectItems()) {
      if (item.getExpression() instanceof AllColumns) {
        continue;
      }
      Expression expression = expression(item.getExpression());
      String alias = item.getAlias() == null ? null : unquote(item.getAlias().getName());
      this.columns.add(new SelectedColumn(expression, alias));
    }
    this.inWhere = true;
    this.where = select.getWhere() == null ? null : expression(select.getWhere());
    this.inWhere = false;
    readGrouping(select);
    if (select.getLimit() != null && select.getLimit().getRowCount() != null) {
      this.limit = count(select.getLimit().getRowCount());
    } else if (select.getTop() != null) {
      this.limit = count(select.getTop().getExpression());
    }
  }

  /** GROUP BY expressions, and ORDER BY items, which may name a select item by its alias. */
  private void readGrouping(PlainSelect select) throws StorageException
  {
    if (select.getHaving() != null) {
      throw new StorageException("Parser", "HAVING is not supported: " + firstLine(this.sql));
    }
    if (select.getGroupBy() != null) {
      for (Object e : select.getGroupBy().getGroupByExpressionList()) {
        this.groupBy.add(expression((net.sf.jsqlparser.expression.Expression)e));
      }
    }
    if (select.getOrderByElements() != null) {
      for (OrderByElement element : select.getOrderByElements()) {
        Expression e = null;
        if (element.getExpression() instanceof Column && ((Column)element.getExpression()).getTable() == null) {
          for (SelectedColumn c : this.columns) {
            if (c.getAlias() != null && c.getAlias().equalsIgnoreCase(unquote(((Column)element.getExpression()).getColumnName()))) {
              e = c.getExpression();
            }
          }
        }
        this.orderBy.add(orderItem(element, e == null ? expression(element.getExpression()) : e, this.orderBy.size()));
      }
    }
  }

  private static OrderItem orderItem(OrderByElement element, Expression e, int position)
  {
    Boolean nullsLast = element.getNullOrdering() == null ? null : Boolean.valueOf(element.getNullOrdering() == OrderByElement.NullOrdering.NULLS_LAST);
    return new OrderItem(e, Boolean.valueOf(element.isAsc()), nullsLast, Integer.valueOf(position));
  }

  private List<SqlExpression> arguments(ExpressionList<?> list) throws StorageException
  {
    List<SqlExpression> arguments = new ArrayList<SqlExpression>();
    if (list != null) {
      for (Object e : list) {
        arguments.add(expression((net.sf.jsqlparser.expression.Expression)e));
      }
    }
    return arguments;
  }

  /** A function call: an aggregate, ROW_NUMBER() OVER (...), ISNULL, or another function. */
  private Expression function(net.sf.jsqlparser.expression.Expression e) throws StorageException
  {
    if (e instanceof AnalyticExpression) {
      AnalyticExpression window = (AnalyticExpression)e;
      if (!window.getName().equalsIgnoreCase("ROW_NUMBER")) {
        throw new StorageException("Parser", "This window function is not supported: " + window.getName() + ".");
      }
      if (window.getExpression() != null) {
        throw new StorageException("ROW_NUMBER", "The function ROW_NUMBER takes 0 argument(s).");
      }
      if (this.windowOrder != null || this.inWhere) {
        throw new StorageException("Parser", "ROW_NUMBER() may be used once, in the select list.");
      }
      this.windowOrder = new ItemList<OrderItem>();
      for (SqlExpression p : arguments(window.getPartitionExpressionList())) {
        this.partitionBy.add((Expression)p);
      }
      if (window.getOrderByElements() != null) {
        for (OrderByElement element : window.getOrderByElements()) {
          this.windowOrder.add(orderItem(element, expression(element.getExpression()), this.windowOrder.size()));
        }
      }
      return new RowNumberExpression();
    }
    Function call = (Function)e;
    String name = call.getName().toUpperCase();
    boolean allColumns = call.isAllColumns() || (call.getParameters() != null && call.getParameters().size() == 1 && call.getParameters().get(0) instanceof AllColumns);
    List<SqlExpression> arguments = allColumns ? new ArrayList<SqlExpression>() : arguments(call.getParameters());
    FunctionDefinition definition = FunctionRegistry.getDefinition(name);
    if (definition != null && definition.isWholeSet()) {
      AggregateExpression.checkArguments(name, arguments.size(), allColumns);
      if (this.inWhere || call.isDistinct()) {
        throw new StorageException("Parser", "The aggregate " + name + " is not supported here: " + e + ".");
      }
      List<Expression> values = new ArrayList<Expression>();
      for (SqlExpression a : arguments) {
        values.add((Expression)a);
      }
      AggregateExpression aggregate = new AggregateExpression(definition, values, this.aggregates.size());
      this.aggregates.add(aggregate);
      return aggregate;
    }
    FunctionExpression.check(name, arguments.size());
    return name.equals("ISNULL") ? new IsNullExpression(this, arguments) : new FunctionExpression(this, name, arguments);
  }

  private int count(net.sf.jsqlparser.expression.Expression e) throws StorageException
  {
    Object value = e instanceof JdbcParameter ? this.parameters[((JdbcParameter)e).getIndex().intValue() - 1] : e.toString();
    try {
      return Integer.parseInt(String.valueOf(value).trim());
    } catch (NumberFormatException x) {
      throw new StorageException("Parser", "A row limit must be a whole number: " + value);
    }
  }

  /** A table named without a schema is in the Information schema. */
  private static TableRef tableRef(Table table)
  {
    String alias = table.getAlias() == null ? null : unquote(table.getAlias().getName());
    return new TableRef(table.getSchemaName() == null ? "Information" : unquote(table.getSchemaName()), unquote(table.getName()), alias);
  }

  /** A name without its [brackets], "quotes" or `backticks`. */
  static String unquote(String name)
  {
    if (name != null && name.length() >= 2) {
      char first = name.charAt(0);
      char last = name.charAt(name.length() - 1);
      if ((first == '[' && last == ']') || (first == '"' && last == '"') || (first == '`' && last == '`')) {
        return name.substring(1, name.length() - 1);
      }
    }
    return name;
  }

  private Expression expression(net.sf.jsqlparser.expression.Expression e) throws StorageException
  {
    if (e instanceof ParenthesedExpressionList && ((ParenthesedExpressionList<?>)e).size() == 1) {
      return expression((net.sf.jsqlparser.expression.Expression)((ParenthesedExpressionList<?>)e).get(0));
    }
    if (e instanceof AndExpression) {
      return new BinaryExpression(Operator.AND, expression(((AndExpression)e).getLeftExpression()), expression(((AndExpression)e).getRightExpression()));
    }
    if (e instanceof OrExpression) {
      return new BinaryExpression(Operator.OR, expression(((OrExpression)e).getLeftExpression()), expression(((OrExpression)e).getRightExpression()));
    }
    if (e instanceof LikeExpression && !((LikeExpression)e).isNot()) {
      return new BinaryExpression(Operator.LIKE, expression(((LikeExpression)e).getLeftExpression()), expression(((LikeExpression)e).getRightExpression()));
    }
    if (e instanceof LikeExpression) {
      return new NegatingExpression(new BinaryExpression(Operator.LIKE, expression(((LikeExpression)e).getLeftExpression()), expression(((LikeExpression)e).getRightExpression())));
    }
    if (e instanceof NotExpression) {
      return new NegatingExpression(expression(((NotExpression)e).getExpression()));
    }
    if (e instanceof net.sf.jsqlparser.expression.operators.relational.IsNullExpression) {
      net.sf.jsqlparser.expression.operators.relational.IsNullExpression n = (net.sf.jsqlparser.expression.operators.relational.IsNullExpression)e;
      return new BinaryExpression(n.isNot() ? Operator.IS_NOT : Operator.IS, expression(n.getLeftExpression()), ConstantExpression.EMPTY);
    }
    if (e instanceof InExpression && ((InExpression)e).getRightExpression() instanceof ExpressionList) {
      InExpression in = (InExpression)e;
      List<Expression> items = new ArrayList<Expression>();
      for (SqlExpression item : arguments((ExpressionList<?>)in.getRightExpression())) {
        items.add((Expression)item);
      }
      return new BinaryExpression(in.isNot() ? Operator.NOT_IN : Operator.IN, expression(in.getLeftExpression()), new ValueList(items));
    }
    if (e instanceof CaseExpression) {
      CaseExpression c = (CaseExpression)e;
      List<ConditionalExpression> arms = new ArrayList<ConditionalExpression>();
      for (WhenClause when : c.getWhenClauses()) {
        Expression condition = expression(when.getWhenExpression());
        if (c.getSwitchExpression() != null) {
          condition = new BinaryExpression(Operator.EQUAL, expression(c.getSwitchExpression()), condition);
        }
        arms.add(new ConditionalExpression(condition, expression(when.getThenExpression())));
      }
      return new FenraRel.CaseExpression(arms, c.getElseExpression() == null ? null : expression(c.getElseExpression()));
    }
    if (e instanceof Function || e instanceof AnalyticExpression) {
      return function(e);
    }
    if (e instanceof ComparisonOperator) {
      ComparisonOperator c = (ComparisonOperator)e;
      return new BinaryExpression(comparison(c.getStringExpression()), expression(c.getLeftExpression()), expression(c.getRightExpression()));
    }
    if (e instanceof Column) {
      Column column = (Column)e;
      this.referenced.add(unquote(column.getColumnName()));
      return new ColumnReference(column.getTable() == null || column.getTable().getName() == null ? null : tableRef(column.getTable()), unquote(column.getColumnName()));
    }
    if (e instanceof StringValue) {
      return new ConstantExpression(Literal.of(((StringValue)e).getValue()));
    }
    if (e instanceof LongValue) {
      return new ConstantExpression(Literal.of(Long.valueOf(((LongValue)e).getValue())));
    }
    if (e instanceof DoubleValue) {
      return new ConstantExpression(Literal.of(new java.math.BigDecimal(e.toString())));
    }
    if (e instanceof net.sf.jsqlparser.expression.BooleanValue) {
      return new ConstantExpression(Literal.of(Boolean.valueOf(((net.sf.jsqlparser.expression.BooleanValue)e).getValue())));
    }
    if (e instanceof NullValue) {
      return new ConstantExpression(Literal.empty());
    }
    if (e instanceof SignedExpression && ((SignedExpression)e).getSign() == '-' && ((SignedExpression)e).getExpression() instanceof LongValue) {
      return new ConstantExpression(Literal.of(Long.valueOf(-((LongValue)((SignedExpression)e).getExpression()).getValue())));
    }
    if (e instanceof JdbcParameter) {
      int index = ((JdbcParameter)e).getIndex().intValue();
      if (index < 1 || index > this.parameters.length) {
        throw new StorageException("Parser", "No value is given for parameter " + index + ".");
      }
      return new ConstantExpression(Literal.of(this.parameters[index - 1]));
    }
    throw new StorageException("Parser", "This expression is not supported: " + e);
  }

  private static Operator comparison(String op) throws StorageException
  {
    if (op.equals("=")) return Operator.EQUAL;
    if (op.equals("<>") || op.equals("!=")) return Operator.NOT_EQUAL;
    if (op.equals(">")) return Operator.BIGGER;
    if (op.equals(">=")) return Operator.BIGGER_EQUAL;
    if (op.equals("<")) return Operator.SMALLER;
    if (op.equals("<=")) return Operator.SMALLER_EQUAL;
    throw new StorageException("Parser", "This operator is not supported: " + op);
  }
}
