/*
 * Checks that SessionState keeps acknowledgement ids and frames in the order they were added, not
 * sorted, with removal from the front. It also checks that closeStreams, with autoClose off,
 * flushes the output without closing it and then clears the field.
 */
package FenraRel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import org.junit.jupiter.api.Test;

class SessionStateTest
{
  @Test
  void queuesInOrderAndClosesStreams()
  {
    SessionState session = new SessionState();
    session.addAckId(1000);
    session.addAckId(7);
    assertTrue(session.containsAckId(1000));
    assertEquals(1000, session.firstAckId());
    session.removeFirstAckId();
    assertEquals(7, session.firstAckId());

    Frame first = new Frame();
    session.addFrame(first);
    session.addFrame(new Frame());
    assertSame(first, session.firstFrame());
    session.removeFirstFrame();
    assertEquals(1, session.frameCount());

    final boolean[] flushedClosed = new boolean[2];
    // With autoClose false, closeStreams must only flush; the subclass records which of flush and
    // close were called.
    session.autoClose = false;
    session.output = new ByteArrayOutputStream() {
      public void flush() { flushedClosed[0] = true; }
      public void close() { flushedClosed[1] = true; }
    };
    session.closeStreams();
    assertTrue(flushedClosed[0]);
    assertFalse(flushedClosed[1]);
    assertNull(session.output);
  }
}
