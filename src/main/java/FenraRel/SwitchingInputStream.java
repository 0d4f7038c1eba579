/*
 * Reads a source through one of two wrappers, both built over the same source and picked on each
 * call by mode. close touches only the source, and only when asked to.
 */
package FenraRel;

import java.io.IOException;
import java.io.InputStream;

public class SwitchingInputStream extends InputStream {
    private InputStream source;
    private int mode;
    private DirectInputStream primary;
    private DecodedInputStream secondary;
    private boolean closeSource;

    /**
     * Mode 0 reads the source as it is, any other mode (a compression method) inflates it.
     */
    public SwitchingInputStream(InputStream source, int mode, boolean closeSource) {
        this.source = source;
        this.mode = mode;
        // Both wrappers are created up front over one source, and only the one matching mode is
        // ever read.
        this.primary = new DirectInputStream(source);
        this.secondary = new DecodedInputStream(source);
        this.closeSource = closeSource;
    }

    @Override
    public int read() throws IOException {
        return this.mode == 0 ? this.primary.read() : this.secondary.read();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return this.mode == 0 ? this.primary.read(buffer, offset, length) : this.secondary.read(buffer, offset, length);
    }

    @Override
    public void close() {
        // With closeSource false, close does nothing and the source stays open for its owner.
        if (this.closeSource) {
            try {
                this.source.close();
            } catch (IOException e) {
                // An IOException from close is rethrown unchecked as StreamException.
                throw new StreamException(e);
            }
        }
    }
}
