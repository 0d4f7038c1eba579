/*
 * Receives a range of bytes from a buffer.
 */
package FenraRel;

interface ByteChunkSink
{
    public void write(
        byte[] buffer, int offset, int length);

}
