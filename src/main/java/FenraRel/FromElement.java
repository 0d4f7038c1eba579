package FenraRel;

/**
 * A FROM clause of a statement's query tree: the request for the rows it reads.
 */
public interface FromElement extends QueryElement
{
  ResultRequest getTarget();
}
