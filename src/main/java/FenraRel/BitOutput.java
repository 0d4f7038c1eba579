package FenraRel;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes bit fields to a stream least significant bit first, packing them into bytes as the
 * deflate format (RFC 1951, 3.1.1) does.
 */
public class BitOutput {

   private final OutputStream out;

   private int bitBuffer;

   private int bitCount;

   public BitOutput(OutputStream out) {
      this.out = out;
   }

   /**
    * Appends the low count bits of value (count 0..16); every completed byte goes to the stream.
    */
   public void writeBits(int value, int count) throws EncodeException {
      // Masks value to its low count bits and places them above the bits already held. With at
      // most 7 bits pending, 16 more fit within the int. Example: writeBits(5, 3) then
      // writeBits(1, 5) gives the byte 0x0D.
      this.bitBuffer |= (value & ((1 << count) - 1)) << this.bitCount;
      this.bitCount += count;
      try {
         // Sends every completed byte low end first and keeps fewer than 8 bits pending.
         while (this.bitCount >= 8) {
            this.out.write(this.bitBuffer & 255);
            this.bitBuffer >>>= 8;
            this.bitCount -= 8;
         }
      } catch (IOException e) {
         throw new EncodeException(e);
      }
   }

   /**
    * Pads the last partial byte with zero bits and writes it.
    */
   public void flush() throws EncodeException {
      if (this.bitCount > 0) {
         // Pads with exactly enough zero bits to complete one byte, which then gets written, so
         // bitCount is back to 0.
         this.writeBits(0, 8 - this.bitCount);
      }
   }
}
