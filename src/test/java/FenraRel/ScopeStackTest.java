package FenraRel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ScopeStackTest
{
  private static ScopeItem item(final String name)
  {
    return new ScopeItem() {
      public String getName() { return name; }
    };
  }

  @Test
  void findsInnermostFirstAndPopsLevels()
  {
    ScopeStack stack = new ScopeStack();
    ScopeItem outer = item("x");
    stack.add(outer);
    stack.push();
    stack.push();
    ScopeItem inner = item("x");
    stack.add(inner);
    // find searches the innermost level first, so the inner "x" shadows the outer one.
    assertSame(inner, stack.find("x"));
    // One pop removes the inner item, even though two pushes came before it.
    stack.pop();
    assertSame(outer, stack.find("x"));

    // An item added on the level of an empty push leaves with that level.
    stack.clear();
    stack.push();
    stack.add(item("a"));
    stack.push();
    stack.push();
    stack.add(item("b"));
    stack.pop();
    stack.add(item("c"));
    stack.pop();
    stack.pop();
    // Three pops after three pushes leave nothing, so "a" is gone as well.
    assertNull(stack.find("c"));
    assertNull(stack.find("a"));
  }
}
