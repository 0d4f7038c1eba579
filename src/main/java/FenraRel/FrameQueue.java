package FenraRel;

import java.util.Vector;

/**
 * Places frames in a session's frame queue: first in, first out.
 */
class FrameQueue
{
  /**
   * Appends at the end, so frames keep the order they were inserted in.
   */
  public static void insert(Frame frame, Vector frames)
  {
    frames.addElement(frame);
  }
}
