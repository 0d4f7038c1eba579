package FenraRel;

/**
 * The schema information that the rows of a cursor are read under.
 */
public interface InformationSchema
{
}
