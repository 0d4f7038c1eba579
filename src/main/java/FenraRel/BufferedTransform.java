package FenraRel;

/**
 * Base class for transforms that want to do buffering.
 * <p>
 * This base class uses a single buffer of size IDEAL_SIZE
 * to assemble the output and send it along
 */

abstract class BufferedTransform extends PacketBase implements
        ByteSource, ByteSink {

    /**
     * 128 KiB (131072 bytes): the size of the working buffer and the size of each partial block
     * written in new format.
     */
    private static final int IDEAL_SIZE = 128 * 1024;

    /**
     * The data buffer
     */
    protected byte[] buffer = new byte[IDEAL_SIZE];
    protected int readPos = 0;
    protected int writePos = 0;

    /**
     * Bytes left in the current input chunk; -1 means no limit.
     */
    private long limit = 0; // The "limit" for block chaining
    private boolean limited = false;

    private ByteSource source = null;
    private boolean firstBlock = true; // Are we processing the first block
    private GrowableBuffer pending = new GrowableBuffer();

    private ByteSink sink = null;

    public BufferedTransform()
    {
        pending.reset();
    }

    /**
     * Any negative value is stored as -1, which means no limit.
     */
    public void setLimit(long limit)
    {
        if (limit < 0)
            limit = -1; // No limit
        this.limit = limit;
    }

    public void setLimited(boolean limited)
    {
        this.limited = limited;
    }

    public void setSource(ByteSource source)
    {
        this.source = source;
    }

    public void setSink(ByteSink sink)
    {
        this.sink = sink;
    }

    protected long getLimit()
    {
        return limit;
    }

    protected boolean isLimited()
    {
        return limited;
    }

    protected boolean hasSource()
    {
        return (source != null);
    }

    protected boolean hasSink()
    {
        return (sink != null);
    }

    @Override
    public boolean isBuffered()
    {
        return true;
    }

    public abstract int getBlockSize();

    @Override
    public int read() throws ProcessingException
    {
        // fillBuffer is expected to reset writePos; a writePos of 0 after it is taken as end of
        // input.
        if ((readPos >= writePos))
        {
            fillBuffer();
            if (writePos == 0) // EOF
                return -1;
        }
        return buffer[readPos++] & 0xff;
    }

    /**
     * Reads one byte first, so -1 is returned only when nothing at all can be read; after that,
     * end of input returns the partial count.
     */
    @Override
    public int read(byte[] b, int len) throws ProcessingException
    {
        int singleByte = read();

        if (singleByte == -1)
            return singleByte;
        else
            b[0] = (byte) singleByte;
        int numRead = 1;
        int avail;
        len--;

        while (len > 0)
        {
            if (readPos >= writePos)
            {
                fillBuffer();
                if (writePos == 0)
                    return numRead;
            }
            avail = ((len < (writePos - readPos)) ? len : (writePos - readPos));
            CoreUtil.arraycopy(buffer, readPos, b, numRead, avail);
            len -= avail;
            readPos += avail;
            numRead += avail;
        }
        return numRead;
    }

    public void rewind()
    {
        readPos = 0;
    }

    @Override
    public void write(byte[] b, int len) throws ProcessingException
    {
        int curLen;
        // This local readPos shadows the field and is the offset into b, not into the buffer.
        int readPos = 0;

        while (len > 0)
        {
            // A full buffer is flushed before copying more, so each chunk fits the space left.
            if (writePos >= IDEAL_SIZE) // Buffer full
                flush();

            curLen = CoreUtil.min(len, IDEAL_SIZE - writePos);
            CoreUtil.arraycopy(b, readPos, buffer, writePos, curLen);
            writePos += curLen;
            readPos += curLen;
            len -= curLen;
        }
    }

    @Override
    public void flush() throws ProcessingException
    {
        flushBlock();
        sink.flush();
    }

    @Override
    public void close(boolean doNotSendClose) throws ProcessingException
    {

        // Make sure we have pushed out the last of the
        // uploaded data
        flush();

        // onFinish runs after the final flush, so anything it adds goes to pending and is written
        // out below.
        onFinish();
        // Copy out any data left in pending buffer
        if (pending.size() > 0)
        {
            GrowableBuffer temp =
                new GrowableBuffer();
            // The last part is written with a final length header, not a partial one, which ends
            // the block stream.
            PacketBase.writeLength(temp, pending.size(), false);
            sink.write(temp.getBuffer(), temp.size());
            sink.write(pending.getBuffer(), pending.size());
            pending.reset();
        }

        // The sink is closed only when doNotSendClose is true.
        if (doNotSendClose) // Should we propagate the close?
            sink.close(doNotSendClose);
    }

    protected abstract void fillBuffer() throws ProcessingException;

    protected int readFromSource(byte[] tempBuffer, int size)
            throws ProcessingException
    {
        if (source == null)
            throw new ProcessingException(105, CoreUtil.errorMessage(105));

        // Skip a header because we've reached the end of the current chunk
        while (isLimited() && getLimit() == 0)
            readHeader();

        // Read no more than what is left of the current chunk
        if (getLimit() >= 0)
            size = ((size < getLimit()) ? size : (int) getLimit());
        // Returns -1 when the limit allows no bytes, even if the source has more.
        if (size <= 0)
            return -1;

        int bytesRead = source.read(tempBuffer, size);
        if (bytesRead < 0)
            return bytesRead;

        if (getLimit() >= 0)
        {
            setLimit(getLimit() - bytesRead);
            // did we just finish the chunk, read the header for the
            // next one
            if (getLimit() == 0)
                readHeader();
        }

        return bytesRead;
    }

    /**
     * Flush out any data that needs to be processed and written out
     *
     * @throws ProcessingException
     */
    protected abstract void flushBlock() throws ProcessingException;

    /**
     * Cleanup code, does nothing by default
     *
     * @throws ProcessingException
     */
    protected void onFinish() throws ProcessingException
    {
    }

    /**
     * Write a block of data to the sink, issue block headers if
     * necessary
     *
     * @param data The data to write
     * @param len  The length of the data to write
     * @throws ProcessingException
     */
    protected void writeBlock(byte[] data, int len) throws ProcessingException
    {
        // Write out the first block header
        if (firstBlock)
        {
            // The header and lookaside data go out once, before the first data block.
            GrowableBuffer header =
                new GrowableBuffer();
            writeHeader(header);
            sink.write(header.getBuffer(), header.size());
            pending.reset();

            // Now write out the lookaside buffer
            if (isNewFormat())
                pending.append(getLookaside(), getLookasideLength());
            else
                sink.write(getLookaside(), getLookasideLength());
            firstBlock = false;
        }

        if (isNewFormat())
        {
            pending.append(data, len);

            // Uses a strict greater-than, so at least one byte always stays in pending for the
            // final header written by close.
            while (pending.size() > IDEAL_SIZE)
            {
                GrowableBuffer blockHeader =
                    new GrowableBuffer();
                PacketBase.writeLength(blockHeader, IDEAL_SIZE, true);
                sink.write(blockHeader.getBuffer(), blockHeader.size());
                sink.write(pending.getBuffer(), IDEAL_SIZE);
                pending.discard(IDEAL_SIZE);
            }
        }
        else
            sink.write(data, len);
    }

    /**
     * In new format the first byte gives the size of the length field; that many more bytes
     * follow, and the first byte also says whether the length is partial.
     */
    private void readHeader() throws ProcessingException
    {
        if (!isNewFormat() || !isLimited() || !hasSource())
            return;

        // Try to read the block header
        byte[] temp = new byte[5];
        int value;
        long lengthBytes = 0;

        value = source.read();
        if (value < 0) // This can only be EOF
            throw new ProcessingException(105, CoreUtil.errorMessage(105));

        // Read block header
        temp[0] = (byte) value;
        lengthBytes = parseLength(temp, isNewFormat(), true);

        // Now read actual data length
        for (int i = 0; i < lengthBytes; i++)
        {
            if ((value = source.read()) < 0)
                throw new ProcessingException(105, CoreUtil.errorMessage(105));
            temp[1 + i] = (byte) value;
        }

        setLimit(parseLength(temp, isNewFormat(), false));
        setLimited(PacketBase.isPartialLength(temp[0]));
    }

    /**
     * New format puts 0xC0 with a 6-bit tag; old format puts 0x80 with a 4-bit tag shifted left 2
     * and length type 3.
     */
    private void writeHeader(GrowableBuffer stream)
    {
        // Tag byte: new format when isNewFormat(), old format otherwise
        if (isNewFormat())
        {
            stream
                .append(
                    (byte) ((0xC0 | (getTag() & 0x3F)) & 0xFF));
        }
        else
        {
            stream
                .append(
                    (byte) ((0x80 | ((getTag() & 0xF) << 2) | 0x3) & 0xFF));
        }
    }
}
