/*
 * Holds the mutable state of one session as public fields, plus two private queues. One queue
 * holds frames, placed by FrameQueue.insert; the other is a first-in-first-out list of
 * acknowledgement ids. Additions and removals on both queues lock on this object, while the peek,
 * count and contains methods read without locking. closeStreams flushes and, when autoClose is
 * set, closes the streams, ignoring IO errors.
 */
package FenraRel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

class SessionState {
    public int state = 0;
    public int flags = 0;
    public String host = "";
    public String path = "";
    public byte[] payload = null;
    public int port = 0;
    public long created = 0;
    public long lastSeen = 0;
    public long startTime = 0;
    public long endTime = 0;
    public int retries = 0;
    public int errors = 0;
    public byte[] keyData = null;
    /**
     * When false, closeStreams only flushes and drops its references, leaving both streams open
     * for their owner.
     */
    public boolean autoClose = true;
    public boolean debug = false;
    public boolean closed = false;
    public boolean enabled = true;
    public boolean secure = false;
    public boolean ready = false;
    public boolean connected = false;
    public boolean listening = false;
    public boolean verbose = false;
    public int maxRetries = 3;
    public int offset = 0;
    public int blockSize = 8;
    public int attempts = 0;
    public int limit = 0;
    public int count = 0;
    public long startOffset = 0;
    public long endOffset = 0;
    public String username = "";
    public String password = "";
    public String token = "";
    public String realm = "";
    public String nonce = "";
    public String domain = "";
    public OutputStream output = null;
    public InputStream input = null;
    public byte[] inBuf = null;
    public byte[] outBuf = null;
    public byte[] tmpBuf = null;
    public Transport connection = null;
    public SessionHandler handler = null;
    public Vector extra = new Vector();
    public StreamException error = null;
    /**
     * Ids are boxed to Integer, and containsAckId matches them by value through equals.
     */
    private Vector ackIds = new Vector();
    private Vector frames = new Vector();

    public boolean containsAckId(int id) {
        return this.ackIds.contains(id);
    }

    public void addFrame(Frame frame) {
        synchronized(this) {
            FrameQueue.insert(frame, this.frames);
        }

    }

    public Frame firstFrame() {
        // Throws if the queue is empty, so frameCount should be checked first.
        return (Frame)this.frames.elementAt(0);
    }

    public void removeFirstFrame() {
        synchronized(this) {
            this.frames.removeElementAt(0);
        }

    }

    public int frameCount() {
        return this.frames.size();
    }

    public void addAckId(int id) {
        synchronized(this) {
            this.ackIds.addElement(id);
        }

    }

    public int firstAckId() {
        // Throws if no id is queued; the cast unboxes the stored Integer.
        return (Integer)this.ackIds.elementAt(0);
    }

    public void removeFirstAckId() {
        synchronized(this) {
            this.ackIds.removeElementAt(0);
        }

    }

    public int ackIdCount() {
        return this.ackIds.size();
    }

    public void closeStreams() {
        if (this.output != null) {
            try {
                // Output is flushed even when autoClose is false, so buffered bytes still reach
                // the stream.
                this.output.flush();
            } catch (IOException e) {
            }

            if (this.autoClose) {
                try {
                    this.output.close();
                } catch (IOException e) {
                }
            }

            // Both references are cleared whatever autoClose is, so a second call does nothing.
            this.output = null;
        }

        if (this.input != null) {
            if (this.autoClose) {
                try {
                    this.input.close();
                } catch (IOException e) {
                }
            }

            this.input = null;
        }

    }
}
