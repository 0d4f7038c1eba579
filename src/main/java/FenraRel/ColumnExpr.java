package FenraRel;

/**
 * The expression of a select-list, GROUP BY or ORDER BY item: a SqlExpression under another name.
 */
public interface ColumnExpr extends SqlExpression {}
