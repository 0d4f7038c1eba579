package FenraRel;

/**
 * A source that is an aggregate of another query.
 */
public class AggregateExpr {}
