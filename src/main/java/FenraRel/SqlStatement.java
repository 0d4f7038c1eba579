/*
 * Turns SQL text and the values for its ? markers into a statement object that the engine can run.
 * parse rewrites a JDBC {call} escape as EXEC and hands the text to JSqlParser with bracket
 * quoting. By the kind of statement parsed, it fills the fields through readSelect, readInsert or
 * readExecute. Each of these converts JSqlParser expressions through expression(), which recurses
 * over the tree, binds parameters as constants and records the columns it names. The inWhere flag
 * is set only while the WHERE clause is read, so function() can refuse aggregates and ROW_NUMBER
 * there. Any form not handled ends in a StorageException whose source is "Parser".
 */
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
import net.sf.jsqlparser.expression.VariableAssignment;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.execute.Execute;
import net.sf.jsqlparser.statement.insert.Insert;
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
 * A parsed SQL statement in the engine's own terms: its kind, its table (or procedure), the select
 * list, the WHERE condition, grouping, order, the row limit and a call's arguments. JSqlParser
 * reads the SQL text (with [bracketed] names); the values of ? markers are bound as literals while
 * the statement is built.
 */
public class SqlStatement implements ParsedStatement
{
  /**
   * Fixed when the statement is built, from the kind of object JSqlParser returned;
   * StatementType.UPDATE is never chosen by parse.
   */
  private final StatementType type;
  /**
   * The SQL after any {call} rewrite, so an escape is kept in its EXEC form; it is returned by
   * toString and quoted in error messages.
   */
  private final String sql;
  /**
   * Null for a SELECT without FROM; for EXECUTE it holds the procedure name in the Information
   * schema.
   */
  private TableRef table;
  private final List<SelectedColumn> columns = new ArrayList<SelectedColumn>();
  /**
   * Null when the statement has no WHERE clause.
   */
  private Expression where;
  /**
   * Stays -1 unless readSelect finds a LIMIT row count or a TOP.
   */
  private int limit = -1;
  /**
   * Positional values for the ? markers, where marker n takes element n-1; the constructor makes
   * this an empty array when given null.
   */
  private final Object[] parameters;
  private final List<String> argumentNames = new ArrayList<String>();
  /**
   * Kept in step with argumentNames: index i of one list belongs to index i of the other.
   */
  private final List<Expression> arguments = new ArrayList<Expression>();
  private final List<Expression> groupBy = new ArrayList<Expression>();
  private final ItemList<OrderItem> orderBy = new ItemList<OrderItem>();
  private final List<AggregateExpression> aggregates = new ArrayList<AggregateExpression>();
  /**
   * Filled only by a ROW_NUMBER() window; empty without PARTITION BY.
   */
  private final List<Expression> partitionBy = new ArrayList<Expression>();
  /**
   * Stays null until function() meets ROW_NUMBER; it is then non-null even with no ORDER BY in the
   * window, and that alone makes needsAllRows true.
   */
  private ItemList<OrderItem> windowOrder;
  /**
   * One entry for each column reference met, so a column named twice is listed twice; ORDER BY
   * items resolved to a select alias add nothing here.
   */
  private final List<String> referenced = new ArrayList<String>();
  /**
   * True only while readSelect converts the WHERE clause; function() checks it to reject
   * aggregates and ROW_NUMBER.
   */
  private boolean inWhere;

  /**
   * Private: parse and allColumns are the only ways to build a statement.
   */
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

  /**
   * The arguments of a procedure call, each with the input name it is given for (or null: by
   * position); of an INSERT, the columns and their values.
   */
  public List<String> getArgumentNames() { return this.argumentNames; }
  public List<Expression> getArguments() { return this.arguments; }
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
    // A single ORDER BY item, aggregate or ROW_NUMBER is enough to make this true; a plain LIMIT
    // is not.
    return !this.groupBy.isEmpty() || !this.aggregates.isEmpty() || !this.orderBy.isEmpty() || this.windowOrder != null;
  }

  /** The compiled plan: a projection of the select list. */
  public PlanNode getCompiled() { return new ProjectionPlan(this.columns.size(), 0); }

  /**
   * Gives the statement's SQL text, so a rewritten {call} prints as EXEC.
   */
  @Override
  public String toString() { return this.sql; }

  /**
   * Matches a whole JDBC call escape, with an optional "? =" and optional parentheses. Group 1 is
   * the procedure name, which stops at whitespace, "(" or "}". Group 2 is the text inside the
   * outermost parentheses, because the greedy (.*) is followed by the closing ")".
   */
  private static final java.util.regex.Pattern CALL = java.util.regex.Pattern.compile("\\s*\\{\\s*(?:\\?\\s*=\\s*)?call\\s+([^\\s(}]+)\\s*(?:\\((.*)\\))?\\s*}\\s*", java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.DOTALL);

  public static SqlStatement parse(String sql, Object[] parameters) throws StorageException
  {
    // Example: "{ ? = call MyProc(1, 'a') }" has group 1 "MyProc" and group 2 "1, 'a'", and
    // becomes "EXEC MyProc 1, 'a'".
    java.util.regex.Matcher call = CALL.matcher(sql);
    if (call.matches()) {
      // The JDBC escape {call Proc(a, b)} is the statement EXEC Proc a, b.
      sql = "EXEC " + call.group(1) + (call.group(2) == null ? "" : " " + call.group(2));
    }
    Statement parsed;
    try {
      // Square bracket quotation must be switched on so that names such as [Order Id] parse as
      // identifiers; unquote later strips the brackets.
      parsed = CCJSqlParserUtil.parse(sql, new Consumer<CCJSqlParser>() {
        public void accept(CCJSqlParser parser) { parser.withSquareBracketQuotation(true); }
      });
    } catch (JSQLParserException e) {
      // The cause usually holds the parser's own message. Only its first line is shown, since that
      // message can run over several lines.
      Throwable cause = e.getCause() == null ? e : e.getCause();
      throw new StorageException("Parser", "Malformed SQL statement: " + firstLine(cause.getMessage()), e);
    }
    // The parsed result is checked against the four supported kinds in turn, and the first match
    // builds the statement; anything else, a set operation among them, reaches the error below.
    if (parsed instanceof PlainSelect) {
      SqlStatement statement = new SqlStatement(StatementType.SELECT, sql, parameters);
      statement.readSelect((PlainSelect)parsed);
      return statement;
    }
    if (parsed instanceof Delete) {
      SqlStatement statement = new SqlStatement(StatementType.DELETE, sql, parameters);
      statement.table = tableRef(((Delete)parsed).getTable());
      // Only a DELETE's table and WHERE are read; inWhere is not set here.
      statement.where = ((Delete)parsed).getWhere() == null ? null : statement.expression(((Delete)parsed).getWhere());
      return statement;
    }
    if (parsed instanceof Insert) {
      SqlStatement statement = new SqlStatement(StatementType.INSERT, sql, parameters);
      statement.readInsert((Insert)parsed);
      return statement;
    }
    if (parsed instanceof Execute) {
      SqlStatement statement = new SqlStatement(StatementType.EXECUTE, sql, parameters);
      statement.readExecute((Execute)parsed);
      return statement;
    }
    throw new StorageException("Parser", "This kind of statement is not supported: " + firstLine(sql));
  }

  /**
   * Returns null for null text, and the whole text when it has no newline.
   */
  private static String firstLine(String text)
  {
    int end = text == null ? -1 : text.indexOf('\n');
    return end < 0 ? text : text.substring(0, end);
  }

  private void readSelect(PlainSelect select) throws StorageException
  {
    // The FROM item, if present, must be a single plain table with no joins; a subquery in FROM is
    // refused the same way.
    if ((select.getFromItem() != null && !(select.getFromItem() instanceof Table)) || select.getJoins() != null) {
      throw new StorageException("Parser", "A query must read one table: " + this.sql);
    }
    // A SELECT without FROM (SELECT SCOPE_IDENTITY()) reads no table: its list is one row.
    this.table = select.getFromItem() == null ? null : tableRef((Table)select.getFromItem());
    // SELECT * items are skipped, so a star alone leaves the list empty; that empty list is how
    // callers recognise SELECT *.
    for (SelectItem<?> item : select.getSelectItems()) {
      if (item.getExpression() instanceof AllColumns) {
        continue;
      }
      Expression expression = expression(item.getExpression());
      // The alias is stored unquoted, so ORDER BY can match "AS [Total]" against a plain Total.
      String alias = item.getAlias() == null ? null : unquote(item.getAlias().getName());
      this.columns.add(new SelectedColumn(expression, alias));
    }
    // The flag is reset only when WHERE converts without error; after a throw the statement is
    // discarded anyway, because parse propagates the exception.
    this.inWhere = true;
    this.where = select.getWhere() == null ? null : expression(select.getWhere());
    this.inWhere = false;
    readGrouping(select);
    // A LIMIT with a row count takes precedence over TOP; LIMIT used only with OFFSET leaves TOP,
    // or no limit.
    if (select.getLimit() != null && select.getLimit().getRowCount() != null) {
      this.limit = count(select.getLimit().getRowCount());
    } else if (select.getTop() != null) {
      this.limit = count(select.getTop().getExpression());
    }
  }

  /** GROUP BY expressions, and ORDER BY items, which may name a select item by its alias. */
  private void readGrouping(PlainSelect select) throws StorageException
  {
    // HAVING and DISTINCT are refused before any grouping is read.
    if (select.getHaving() != null) {
      throw new StorageException("Parser", "HAVING is not supported: " + firstLine(this.sql));
    }
    if (select.getDistinct() != null) {
      throw new StorageException("Parser", "DISTINCT is not supported: " + firstLine(this.sql));
    }
    if (select.getGroupBy() != null) {
      for (Object e : select.getGroupBy().getGroupByExpressionList()) {
        this.groupBy.add(expression((net.sf.jsqlparser.expression.Expression)e));
      }
    }
    if (select.getOrderByElements() != null) {
      for (OrderByElement element : select.getOrderByElements()) {
        Expression e = null;
        // Only a bare, unqualified column can stand for an alias. The loop does not stop at the
        // first match, so when two items share an alias the later one wins.
        if (element.getExpression() instanceof Column && ((Column)element.getExpression()).getTable() == null) {
          for (SelectedColumn c : this.columns) {
            if (c.getAlias() != null && c.getAlias().equalsIgnoreCase(unquote(((Column)element.getExpression()).getColumnName()))) {
              e = c.getExpression();
            }
          }
        }
        // Example: in SELECT Price * 2 AS Total FROM T ORDER BY Total, the item orders by Price *
        // 2 itself. The position passed is the item's index in ORDER BY.
        this.orderBy.add(orderItem(element, e == null ? expression(element.getExpression()) : e, this.orderBy.size()));
      }
    }
  }

  private static OrderItem orderItem(OrderByElement element, Expression e, int position)
  {
    // The result is null when no NULLS clause is written, true for NULLS LAST and false for NULLS
    // FIRST.
    Boolean nullsLast = element.getNullOrdering() == null ? null : Boolean.valueOf(element.getNullOrdering() == OrderByElement.NullOrdering.NULLS_LAST);
    return new OrderItem(e, Boolean.valueOf(element.isAsc()), nullsLast, Integer.valueOf(position));
  }

  /**
   * A null list, as in f(), gives an empty list.
   */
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
      // ROW_NUMBER is the only window function accepted. It must have no argument, may appear only
      // once in the statement, and must stay out of WHERE.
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
      // PARTITION BY expressions are converted like any others, so columns named there are
      // recorded as referenced.
      for (SqlExpression p : arguments(window.getPartitionExpressionList())) {
        this.partitionBy.add((Expression)p);
      }
      if (window.getOrderByElements() != null) {
        for (OrderByElement element : window.getOrderByElements()) {
          this.windowOrder.add(orderItem(element, expression(element.getExpression()), this.windowOrder.size()));
        }
      }
      // The window itself is held on the statement; the expression returned only marks where the
      // number goes in the select list.
      return new RowNumberExpression();
    }
    Function call = (Function)e;
    String name = call.getName().toUpperCase();
    // COUNT(*) is written either as the function's all-columns flag or as one AllColumns
    // parameter. Both forms give an empty argument list, and the allColumns flag carries the star
    // to checkArguments.
    boolean allColumns = call.isAllColumns() || (call.getParameters() != null && call.getParameters().size() == 1 && call.getParameters().get(0) instanceof AllColumns);
    List<SqlExpression> arguments = allColumns ? new ArrayList<SqlExpression>() : arguments(call.getParameters());
    FunctionDefinition definition = FunctionRegistry.getDefinition(name);
    // Functions whose definition works on the whole set of rows become aggregates; every other
    // name, registered or not, goes through FunctionExpression.check.
    if (definition != null && definition.isWholeSet()) {
      AggregateExpression.checkArguments(name, arguments.size(), allColumns);
      if (this.inWhere || call.isDistinct()) {
        throw new StorageException("Parser", "The aggregate " + name + " is not supported here: " + e + ".");
      }
      List<Expression> values = new ArrayList<Expression>();
      for (SqlExpression a : arguments) {
        values.add((Expression)a);
      }
      // The index is the aggregate's position in the aggregates list, which ties it to its own
      // result column; for example, the second aggregate met gets index 1.
      AggregateExpression aggregate = new AggregateExpression(definition, values, this.aggregates.size());
      this.aggregates.add(aggregate);
      return aggregate;
    }
    FunctionExpression.check(name, arguments.size());
    // Only the first argument is tested. When it is named, every argument is cast to Argument, so
    // a function given named arguments must name all of them.
    if (!arguments.isEmpty() && arguments.get(0) instanceof NamedArgument) {
      // A function given a named document (f(doc => '...', ...)) parses it once for the statement.
      List<Argument> named = new ArrayList<Argument>();
      for (SqlExpression a : arguments) {
        named.add((Argument)a);
      }
      return new CacheFunction(this, name, named);
    }
    // ISNULL is recognised after upper-casing, so isnull and IsNull take this branch too.
    return name.equals("ISNULL") ? new IsNullExpression(this, arguments) : new FunctionExpression(this, name, arguments);
  }

  private int count(net.sf.jsqlparser.expression.Expression e) throws StorageException
  {
    // A ? marker takes its bound value; anything else takes its SQL text. Example: TOP 10 gives
    // "10" and so 10, and TOP (?) bound to " 25" gives 25 after trimming.
    Object value = e instanceof JdbcParameter ? this.parameters[((JdbcParameter)e).getIndex().intValue() - 1] : e.toString();
    try {
      return Integer.parseInt(String.valueOf(value).trim());
    } catch (NumberFormatException x) {
      throw new StorageException("Parser", "A row limit must be a whole number: " + value);
    }
  }

  /** INSERT INTO table (columns) VALUES (values): each column with its value, as the arguments. */
  private void readInsert(Insert insert) throws StorageException
  {
    this.table = tableRef(insert.getTable());
    if (insert.getColumns() == null || insert.getValues() == null) {
      throw new StorageException("Parser", "An INSERT names its columns and gives one row of VALUES: " + this.sql);
    }
    // The VALUES row may come as one parenthesised list inside the outer list; it is unwrapped so
    // that values.size() counts the row's values.
    List<?> values = insert.getValues().getExpressions();
    if (values.size() == 1 && values.get(0) instanceof ParenthesedExpressionList) {
      values = (ParenthesedExpressionList<?>)values.get(0);
    }
    // Example: INSERT INTO T (A, B) VALUES (1, 'x') gives argument names [A, B] and arguments [1,
    // 'x'], while VALUES (1) stops here with 1 value for 2 columns.
    if (values.size() != insert.getColumns().size()) {
      throw new StorageException("Parser", "The INSERT gives " + values.size() + " values for " + insert.getColumns().size() + " columns.");
    }
    for (int i = 0; i < values.size(); i++) {
      this.argumentNames.add(unquote(insert.getColumns().get(i).getColumnName()));
      this.arguments.add(expression((net.sf.jsqlparser.expression.Expression)values.get(i)));
    }
  }

  /** A procedure call: EXEC Proc Name = value, ... (or @Name = value), or its values in input order. */
  private void readExecute(Execute execute) throws StorageException
  {
    // The procedure becomes a table reference in the Information schema, with no alias.
    this.table = new TableRef("Information", unquote(execute.getName()), null);
    if (execute.getExprList() == null) {
      return;
    }
    for (Object o : execute.getExprList()) {
      net.sf.jsqlparser.expression.Expression e = (net.sf.jsqlparser.expression.Expression)o;
      // Three argument forms are accepted and may be mixed. "Name = value" keeps Name, "@Name =
      // value" keeps Name with every "@" removed, and a bare value gets a null name. Example: EXEC
      // P @Id = 5, 'a' gives names [Id, null].
      if (e instanceof EqualsTo && ((EqualsTo)e).getLeftExpression() instanceof Column) {
        this.argumentNames.add(unquote(((Column)((EqualsTo)e).getLeftExpression()).getColumnName()));
        this.arguments.add(expression(((EqualsTo)e).getRightExpression()));
      } else if (e instanceof VariableAssignment) {
        this.argumentNames.add(((VariableAssignment)e).getVariable().getName().replace("@", ""));
        this.arguments.add(expression(((VariableAssignment)e).getExpression()));
      } else {
        this.argumentNames.add(null);
        this.arguments.add(expression(e));
      }
    }
  }

  /** A table named without a schema is in the Information schema. */
  private static TableRef tableRef(Table table)
  {
    String alias = table.getAlias() == null ? null : unquote(table.getAlias().getName());
    // Both the schema and the table name are unquoted, so [Sales].[Order] becomes schema Sales,
    // table Order.
    return new TableRef(table.getSchemaName() == null ? "Information" : unquote(table.getSchemaName()), unquote(table.getName()), alias);
  }

  /** A name without its [brackets], "quotes" or `backticks`. */
  static String unquote(String name)
  {
    // Only a matching pair of delimiters is stripped. "[Order]" gives Order, while "[Order" and a
    // one-character name are returned unchanged, and null stays null.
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
    // Parentheses around a single expression are dropped; a list of several values is left for IN
    // to consume.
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
    // Reached only for NOT LIKE, which becomes the negation of the LIKE comparison.
    if (e instanceof LikeExpression) {
      return new NegatingExpression(new BinaryExpression(Operator.LIKE, expression(((LikeExpression)e).getLeftExpression()), expression(((LikeExpression)e).getRightExpression())));
    }
    if (e instanceof NotExpression) {
      return new NegatingExpression(expression(((NotExpression)e).getExpression()));
    }
    if (e instanceof net.sf.jsqlparser.expression.operators.relational.IsNullExpression) {
      net.sf.jsqlparser.expression.operators.relational.IsNullExpression n = (net.sf.jsqlparser.expression.operators.relational.IsNullExpression)e;
      // IS NULL and IS NOT NULL compare the operand against the shared empty constant with the IS
      // or IS_NOT operator.
      return new BinaryExpression(n.isNot() ? Operator.IS_NOT : Operator.IS, expression(n.getLeftExpression()), ConstantExpression.EMPTY);
    }
    // Only IN with a literal list is handled; the items become a ValueList on the right side.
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
        // In a simple CASE, each WHEN value becomes switch = value. Example: CASE x WHEN 1 THEN
        // 'a' END yields one arm with the condition x = 1 and the result 'a'. The switch
        // expression is converted once per arm, so its columns are recorded once per WHEN.
        if (c.getSwitchExpression() != null) {
          condition = new BinaryExpression(Operator.EQUAL, expression(c.getSwitchExpression()), condition);
        }
        arms.add(new ConditionalExpression(condition, expression(when.getThenExpression())));
      }
      // A CASE without ELSE passes null as its default.
      return new FenraRel.CaseExpression(arms, c.getElseExpression() == null ? null : expression(c.getElseExpression()));
    }
    if (e instanceof Function || e instanceof AnalyticExpression) {
      return function(e);
    }
    if (e instanceof ComparisonOperator) {
      ComparisonOperator c = (ComparisonOperator)e;
      // The operator's text picks the engine operator through comparison().
      return new BinaryExpression(comparison(c.getStringExpression()), expression(c.getLeftExpression()), expression(c.getRightExpression()));
    }
    if (e instanceof Column) {
      Column column = (Column)e;
      this.referenced.add(unquote(column.getColumnName()));
      // A qualified column gets a table reference, defaulting to the Information schema; an
      // unqualified one gets null.
      return new ColumnReference(column.getTable() == null || column.getTable().getName() == null ? null : tableRef(column.getTable()), unquote(column.getColumnName()));
    }
    if (e instanceof StringValue) {
      return new ConstantExpression(Literal.of(((StringValue)e).getValue()));
    }
    if (e instanceof LongValue) {
      return new ConstantExpression(Literal.of(Long.valueOf(((LongValue)e).getValue())));
    }
    if (e instanceof DoubleValue) {
      // The value is built from the literal's text, which keeps its digits as written: 1.10 stays
      // 1.10 rather than becoming a double.
      return new ConstantExpression(Literal.of(new java.math.BigDecimal(e.toString())));
    }
    if (e instanceof net.sf.jsqlparser.expression.BooleanValue) {
      return new ConstantExpression(Literal.of(Boolean.valueOf(((net.sf.jsqlparser.expression.BooleanValue)e).getValue())));
    }
    if (e instanceof NullValue) {
      return new ConstantExpression(Literal.empty());
    }
    // Only a minus sign before a whole number is folded into a negative constant.
    if (e instanceof SignedExpression && ((SignedExpression)e).getSign() == '-' && ((SignedExpression)e).getExpression() instanceof LongValue) {
      return new ConstantExpression(Literal.of(Long.valueOf(-((LongValue)((SignedExpression)e).getExpression()).getValue())));
    }
    if (e instanceof net.sf.jsqlparser.expression.OracleNamedFunctionParameter) {
      net.sf.jsqlparser.expression.OracleNamedFunctionParameter p = (net.sf.jsqlparser.expression.OracleNamedFunctionParameter)e;
      // A "name => value" argument, used by functions that take named documents.
      return new NamedArgument(p.getName(), expression(p.getExpression()));
    }
    if (e instanceof JdbcParameter) {
      // Markers are numbered from 1. The value is bound as a constant now, so it cannot change
      // after parsing.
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
    // Both "<>" and "!=" map to NOT_EQUAL.
    if (op.equals("=")) return Operator.EQUAL;
    if (op.equals("<>") || op.equals("!=")) return Operator.NOT_EQUAL;
    if (op.equals(">")) return Operator.BIGGER;
    if (op.equals(">=")) return Operator.BIGGER_EQUAL;
    if (op.equals("<")) return Operator.SMALLER;
    if (op.equals("<=")) return Operator.SMALLER_EQUAL;
    throw new StorageException("Parser", "This operator is not supported: " + op);
  }

  /** The statement over every column of its table (SELECT *) with the same WHERE: what AutoCache reads. */
  public SqlStatement allColumns()
  {
    // The copy shares this statement's parameters array, table and WHERE expression. Its select
    // list, grouping, order, aggregates, window, arguments and referenced columns are left empty,
    // and its limit stays -1.
    SqlStatement all = new SqlStatement(this.type, this.sql, this.parameters);
    all.table = this.table;
    all.where = this.where;
    return all;
  }
}
