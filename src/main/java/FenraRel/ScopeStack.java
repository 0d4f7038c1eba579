/*
 * Stack of name scopes in which each level holds a list of items, searched from the innermost
 * level outward. push only counts a pending level, and the list for that level is created on the
 * first add. Levels skipped by several pushes are kept as null placeholders, so every later pop
 * removes exactly one entry, and push and pop calls must pair up.
 */
package FenraRel;

import java.util.ArrayList;
import java.util.List;

class ScopeStack
{
  private List<List<ScopeItem>> m_nodes;
  private List<ScopeItem> m_current;
  /**
   * Counts pushes that are not yet backed by a list in m_nodes.
   */
  private int m_depth;

  public ScopeStack()
  {
    m_nodes = new ArrayList<List<ScopeItem>>();
    m_depth = 0;
  }

  public List<ScopeItem> getCurrent()
  {
    return m_current;
  }

  public void clear()
  {
    m_nodes.clear();
    m_current = null;
    m_depth = 0;
  }

  public void add(ScopeItem expression)
  {
    if(m_current == null)
    {
      // After a pop onto a placeholder level the new list takes that placeholder's place.
      boolean onPlaceholder = m_depth == 0 && !m_nodes.isEmpty() && m_nodes.get(m_nodes.size() - 1) == null;

      // Example: push, push, add(x) gives [null, [x]], and two pops then remove both entries.
      if(m_depth > 0)
      {
        for(int i = 0; i < m_depth - 1; ++i)
          m_nodes.add(null);
        m_depth = 0;
      }

      m_current = new ArrayList<ScopeItem>();
      if(onPlaceholder)
        m_nodes.set(m_nodes.size() - 1, m_current);
      else
        m_nodes.add(m_current);
    }
    m_current.add(expression);
  }

  public void push()
  {
    m_current = null;
    ++m_depth;
  }

  public void pop()
  {
    boolean popped = false;
    // A pop matching a push with no add only undoes the count; the last such pop restores the
    // current list without removing anything.
    if(m_depth > 0)
    {
      --m_depth;
      if(m_depth == 0)
        popped = true;
      else
        return;
    }

    int last = m_nodes.size();
    if(!popped && last > 0)
      m_nodes.remove(--last);
    m_current = last > 0 ? m_nodes.get(last - 1) : null;
  }

  public ScopeItem find(String nodeName)
  {
    if(nodeName == null)
      nodeName = "";

    // The innermost level is searched first and items in insertion order; names are compared with
    // case-sensitive equals, and a null name matches items named by the empty string.
    for(int i = m_nodes.size() - 1; i >= 0; --i)
    {
      List<ScopeItem> nodes = m_nodes.get(i);
      if(nodes == null)
        continue;

      for(int j = 0; j < nodes.size(); ++j)
      {
        ScopeItem node = nodes.get(j);
        if(nodeName.equals(node.getName()))
          return node;
      }
    }
    return null;
  }
}
