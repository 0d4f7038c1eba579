/*
 * Splits a text into the pieces between occurrences of a delimiter and hands them out one at a
 * time: init sets the text and restarts, hasNext finds and holds the next piece, and next returns
 * it and clears it.
 */
package FenraRel;

/**
 * Walks the pieces of a text that lie between occurrences of a delimiter string; empty pieces
 * are returned unless skipped.
 */
class Tokenizer
{
  private String text = "";
  private String delimiter = "";
  private int position;
  private boolean skipEmpty;
  private String nextPiece;

  public Tokenizer()
  {
  }

  public void init(String text, String delimiter)
  {
    this.text = text;
    this.delimiter = delimiter;
    this.position = 0;
    this.nextPiece = null;
  }

  public void setSkipEmpty(boolean skipEmpty)
  {
    this.skipEmpty = skipEmpty;
  }

  public boolean hasNext()
  {
    while (this.nextPiece == null && this.position <= this.text.length())
    {
      int end = this.text.indexOf(this.delimiter, this.position);
      if (end < 0)
        end = this.text.length();
      String piece = this.text.substring(this.position, end);
      this.position = end + this.delimiter.length();
      // Putting position past the end after the last piece ends the loop. So "a,,b" split on ","
      // gives "a", "", "b", and "" gives one empty piece unless empty pieces are skipped.
      if (end == this.text.length())
        this.position = this.text.length() + 1;
      if (piece.length() > 0 || !this.skipEmpty)
        this.nextPiece = piece;
    }
    return this.nextPiece != null;
  }

  public String next()
  {
    if (!hasNext())
      throw new java.util.NoSuchElementException();
    String piece = this.nextPiece;
    this.nextPiece = null;
    return piece;
  }
}
