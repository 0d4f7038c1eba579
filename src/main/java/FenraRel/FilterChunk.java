package FenraRel;

import java.util.List;

/**
 * A chunk of a WHERE condition about one key: its text, whether it can never hold, and the
 * alternatives it stands for.
 */
public interface FilterChunk
{
  Object getKey();

  String getWhere();

  boolean isContradiction();

  /**
   * Working out the alternatives needs the statement's context.
   */
  List<FilterChunk> getAlternatives(StatementContext context) throws Exception;
}
