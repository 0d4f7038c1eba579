package FenraRel;

/**
 * Told as a row source fetches its batches of rows.
 */
public interface FetchListener
{
}
