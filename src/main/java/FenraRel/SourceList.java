package FenraRel;

import java.util.ArrayList;

/**
 * Sources of a node written as SQL: their texts, separated by commas.
 */
public class SourceList<T> extends ArrayList<T>
{
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    for (T item : this) {
      // An item whose text is empty leaves sb empty, so the next item gets no comma. "" and "b"
      // give "b".
      sb.append(sb.length() == 0 ? "" : ", ").append(item);
    }
    return sb.toString();
  }
}
