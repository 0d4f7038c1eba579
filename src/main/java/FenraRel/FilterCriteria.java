/*
 * Represents one WHERE condition as SQL text, along with a known truth value (true, false, or null
 * for unknown), a usable flag, a simplified flag and an optional ChunkMap used for value
 * propagation. intersectInto and unionWith combine two criteria. A known truth value decides the
 * result directly. Otherwise the chunk maps are merged through ChunkMapMerger and the SQL is
 * rebuilt from the merged chunks, falling back to both clauses joined in parentheses.
 * intersectInto may add several criteria to its target when chunks have alternatives. negate
 * changes the object in place.
 */
package FenraRel;

import java.util.ArrayList;
import java.util.List;

class FilterCriteria
{
  private String m_whereClause;
  /**
   * TRUE or FALSE when the clause's outcome is already known, and null when it still has to be
   * evaluated.
   */
  private Boolean m_evaluated;
  /**
   * When false, combineCriteria puts 1=1 in place of this clause.
   */
  private final boolean m_usable;
  /**
   * Set on criteria built by wrapTerms; unionWith refuses to merge such criteria unless forced.
   */
  private final boolean m_simplified;
  /**
   * Null when there are no chunks, which turns off the merge step.
   */
  private ChunkMap m_propagation;

  public FilterCriteria(boolean dictUsable, String dictWhere, Boolean dictEvaluated, boolean dictSimplified, ChunkMap propagation)
  {
    m_usable = dictUsable;
    m_whereClause = dictWhere;
    // A blank clause becomes 1=1, so after construction there is always text to wrap in
    // parentheses.
    if(CompareUtils.isBlank(m_whereClause))
      m_whereClause = "1=1";

    m_evaluated = dictEvaluated;

    m_simplified = dictSimplified;

    m_propagation = propagation;
  }

  private static String combineCriteria(FilterCriteria c1, FilterCriteria c2, String operator)
  {
    // For example, a=1 AND-ed with b=2 gives (a=1) AND (b=2), and if the first side is unusable
    // the result is (1=1) AND (b=2).
    return "(" + (c1.isUsable() ? c1.getWhereClause() : "1=1") + ")" + operator + "(" + (c2.isUsable() ? c2.getWhereClause() : "1=1") + ")";
  }

  public Boolean getEvaluated()
  {
    return m_evaluated;
  }

  public String getWhereClause()
  {
    return m_whereClause;
  }

  public boolean isUsable()
  {
    return m_usable;
  }

  public boolean isUnknown()
  {
    return m_evaluated == null;
  }

  public boolean isFalse()
  {
    return m_evaluated != null && m_evaluated.equals(false);
  }

  public boolean isTrue()
  {
    return m_evaluated != null && m_evaluated.equals(true);
  }

  public void intersectInto(FilterCriteria dictSource, List<FilterCriteria> dictTarget, StatementContext context) throws Exception
  {
    Boolean resultingEval = null;
    // A true side is neutral for AND, so the other side decides the outcome, and an unknown other
    // side is added unchanged.
    if(this.isTrue())
    {
      if(dictSource.isUnknown())
      {
        dictTarget.add(dictSource);
        return;
      }
      resultingEval = dictSource.m_evaluated;
    }
    else if(dictSource.isTrue())
    {
      if(this.isUnknown())
      {
        dictTarget.add(this);
        return;
      }
      resultingEval = this.m_evaluated;
    }
    else if(this.isFalse() || dictSource.isFalse())
    {
      // Either side being false makes the AND false, while two unknown sides leave resultingEval
      // null.
      resultingEval = false;
    }

    boolean usable = this.isUsable() && dictSource.isUsable();
    boolean simplified = this.m_simplified || dictSource.m_simplified;

    ChunkMap propagation = null;
    // Chunk maps are merged only while the outcome is unknown, both sides are usable, and both
    // sides carry chunks.
    if(resultingEval == null && usable && this.m_propagation != null && dictSource.m_propagation != null)
      propagation = ChunkMapMerger.intersect(this.m_propagation, dictSource.m_propagation, OptimizationMode.ValuePropagation, context.getOptions());

    StringBuilder where = null;
    if(propagation != null)
    {
      Logger logger = LoggerFactory.getLogger(context.getConnection());
      List<List<FilterChunk>> toGroup = null;
      List<FilterChunk> toJoin = null;

      {
        // operatorFor gives null for an operator that is neither AND nor OR; then no chunk text is
        // built and the plain combined clause is used.
        String operator = operatorFor(propagation, " AND ");
        if(operator != null)
          for(FilterChunk filterChunk : propagation.values())
          {
            // One contradictory chunk makes the whole intersection false: the chunk text and the
            // map are dropped, and the clause falls back to the plain AND of both sides.
            if(filterChunk.isContradiction())
            {
              where = null;
              propagation = null;
              toGroup = null;
              resultingEval = false;

              logger.log("WHERE optimization resulted to the empty filter", LogLevel.WARNING);
              break;
            }

            // chunks with several alternatives are expanded into separate criteria below
            List<FilterChunk> chunkAttrs = filterChunk.getAlternatives(context);
            if(chunkAttrs != null && chunkAttrs.size() > 1)
            {
              if(toGroup == null)
                toGroup = new ArrayList<List<FilterChunk>>();
              toGroup.add(chunkAttrs);
            }
            else
            {
              if(toJoin == null)
                toJoin = new ArrayList<FilterChunk>();

              String toWhere = filterChunk.getWhere();
              where = where == null
                ? new StringBuilder().append("(").append(toWhere).append(")")
                : where.append(operator).append("(").append(toWhere).append(")");
              toJoin.add(filterChunk);
            }
          }
      }

      // Example: alternatives {x=1, x=2} and {y=1, y=2} plus a plain chunk z=3 are crossed into
      // four criteria, each AND-ed with z=3, and all four go to the target instead of one merged
      // criteria.
      if(toGroup != null && dictTarget != null)
      {
        List<FilterCriteria> result = new ArrayList<FilterCriteria>();
        for(List<FilterChunk> handlers: toGroup)
          result = crossProduct(wrapTerms(handlers, context), result, context);
        if(toJoin != null)
          result = crossProduct(wrapTerms(toJoin, context), result, context);
        dictTarget.addAll(result);
        return;
      }

      // The rebuilt text is compared and logged only when a real logger is configured.
      if(!(logger instanceof NullLogger) && where != null)
      {
        String previous = "(" + this.getWhereClause() + ") AND (" + dictSource.getWhereClause() + ")";
        if(!CompareUtils.sameText(where.toString(), previous))
          logger.log("WHERE optimization rearranged the criteria chunk as: '" + where.toString() + "' [the old was '" + previous + "']", LogLevel.WARNING);
      }
    }

    if(where == null)
    {
      // Two clauses that match under sameText collapse to this criteria instead of being doubled
      // with AND.
      if(CompareUtils.sameText(this.getWhereClause(), dictSource.getWhereClause()))
      {
        dictTarget.add(this);
        return;
      }
      where = new StringBuilder(combineCriteria(this, dictSource, " AND "));
    }

    // The merged chunks are kept, so later combinations can merge them again.
    dictTarget.add(new FilterCriteria(usable, where.toString(), resultingEval, simplified, propagation));
  }

  // wraps each chunk into a criteria of its own
  private List<FilterCriteria> wrapTerms(List<FilterChunk> toWrap, StatementContext context) throws Exception
  {
    List<FilterCriteria> result = new ArrayList<FilterCriteria>();
    for(FilterChunk handler : toWrap)
    {
      String where = handler.getWhere();
      ChunkMap propagation = new ChunkMap(handler.getKey(), handler, context);
      // Each wrapped criteria is usable, of unknown value and simplified, and carries a one-entry
      // map keyed by the chunk's key.
      result.add(new FilterCriteria(true, where, null, true, propagation));
    }
    return result;
  }

  // intersects every criteria of arg with every criteria of tail; an empty tail just takes arg
  private List<FilterCriteria> crossProduct(List<FilterCriteria> arg, List<FilterCriteria> tail, StatementContext context) throws Exception
  {
    if(tail.isEmpty())
    {
      // The caller's empty list is filled in place and returned. Otherwise a new list is built,
      // and each intersectInto call may add more than one entry to it.
      tail.addAll(arg);
      return tail;
    }

    ArrayList<FilterCriteria> result = new ArrayList<FilterCriteria>();
    for(FilterCriteria source: arg)
      for(FilterCriteria op: tail)
        op.intersectInto(source, result, context);
    return result;
  }

  private String operatorFor(ChunkMap propagation, String defaultOperator)
  {
    // The default joiner is used only when there is no map; a map with an operator other than AND
    // or OR yields null.
    if(propagation == null)
      return defaultOperator;

    ChunkMap.Operator op = propagation.getOperator();
    return op == ChunkMap.Operator.OR ? " OR " : op == ChunkMap.Operator.AND ? " AND " : null;
  }

  public FilterCriteria unionWith(FilterCriteria dictSource, boolean dictForceUnion, StatementContext context) throws Exception
  {
    // simplified criteria are only united when forced
    if(!dictForceUnion && (this.m_simplified || dictSource.m_simplified))
      return null;

    Boolean resultingEval = null;
    // A false side is neutral for OR, so an unknown other side is returned as is, and either side
    // being true makes the union true.
    if(this.isFalse())
    {
      if(dictSource.isUnknown())
        return dictSource;

      resultingEval = dictSource.getEvaluated();
    }
    else if(dictSource.isFalse())
    {
      if(this.isUnknown())
        return this;

      resultingEval = this.getEvaluated();
    }
    else if(this.isTrue() || dictSource.isTrue())
    {
      resultingEval = true;
    }

    boolean usable = this.isUsable() && dictSource.isUsable();

    ChunkMap propagation = null;
    StringBuilder where = null;

    if(resultingEval == null && usable && this.m_propagation != null && dictSource.m_propagation != null)
      propagation = ChunkMapMerger.union(this.m_propagation, dictSource.m_propagation, OptimizationMode.ValuePropagation, context.getOptions());

    if(propagation != null)
    {
      String operator = operatorFor(propagation, " OR ");
      if(operator != null)
        for(FilterChunk filterChunk : propagation.values())
        {
          // Contradictory chunks add nothing to an OR and are skipped.
          if(filterChunk.isContradiction())
            continue;

          String toWhere = filterChunk.getWhere();
          where = where == null
            ? new StringBuilder().append("(").append(toWhere).append(")")
            : where.append(operator).append("(").append(toWhere).append(")");
        }

      // no chunk at all means the union is always true; chunks that were all contradictions mean
      // it is always false
      if(operator != null && where == null)
      {
        resultingEval = propagation.isEmpty();
        where = new StringBuilder(resultingEval ? "TRUE" : "FALSE");
      }

      Logger logger = LoggerFactory.getLogger(context.getConnection());
      if(!(logger instanceof NullLogger) && where != null)
      {
        String previous = "(" + this.getWhereClause() + ") OR (" + dictSource.getWhereClause() + ")";
        if(!CompareUtils.sameText(where.toString(), previous))
          logger.log("WHERE optimization rearranged the criteria chunk as: '" + where.toString() + "' [the old was '" + previous + "']", LogLevel.WARNING);
      }
    }

    if(where == null)
      where = new StringBuilder(combineCriteria(this, dictSource, " OR "));

    // The union is never marked simplified, even when it was forced from simplified inputs.
    return new FilterCriteria(usable, where.toString(), resultingEval, false, propagation);
  }

  public FilterCriteria negate(StatementContext context) throws Exception
  {
    // Mutates and returns this object; for example, the clause a=1 first becomes NOT (a=1).
    String where = m_whereClause != null ? "NOT (" + m_whereClause + ")" : null;
    m_whereClause = where;

    if(!this.isUsable())
    {
      m_evaluated = true;
      return this;
    }

    // A known value flips, and an unknown value stays unknown.
    if(this.isTrue())
      m_evaluated = false;
    else if(this.isFalse())
      m_evaluated = true;

    // A contradictory or blank negated chunk discards both the negated map and the chunk text,
    // which leaves the NOT (...) clause and no chunks.
    ChunkMap propagation = m_propagation == null ? null : m_propagation.negate(OptimizationMode.ValuePropagation, context.getOptions());
    StringBuilder indexedWhere = null;

    if(propagation != null)
    {
      String operator = operatorFor(propagation, " AND ");
      if(operator != null)
        for(FilterChunk filterChunk : propagation.values())
        {
          if(filterChunk.isContradiction())
          {
            propagation = null;
            indexedWhere = null;
            break;
          }

          String toWhere = filterChunk.getWhere();
          if(CompareUtils.isBlank(toWhere))
          {
            propagation = null;
            indexedWhere = null;
            break;
          }

          indexedWhere = indexedWhere == null
            ? new StringBuilder().append("(").append(toWhere).append(")")
            : indexedWhere.append(operator).append("(").append(toWhere).append(")");
        }

      Logger logger = LoggerFactory.getLogger(context.getConnection());
      if(!(logger instanceof NullLogger) && indexedWhere != null && !CompareUtils.sameText(indexedWhere.toString(), where))
        logger.log("WHERE optimization rearranged the criteria chunk as: '" + indexedWhere.toString() + "' [the old was '" + where + "']", LogLevel.WARNING);
    }

    if(indexedWhere != null)
      m_whereClause = indexedWhere.toString();
    // This is stored even when it is null, so later merges of this criteria use plain text only.
    m_propagation = propagation;

    return this;
  }
}
