/*
 * Packet with header tag 31 holding a one-byte public-key algorithm, a one-byte hash algorithm and
 * then the hash bytes. Getters call ensureParsed before reading fields, and write emits the same
 * layout that parse reads.
 */
package FenraRel;

class HashPacket extends Packet {
   private int publicKeyAlgorithm;
   private int hashAlgorithm;
   private ByteBuilder hash;

   public HashPacket() {
      super();
      this.hash = new ByteBuilder();
      // Both algorithm fields start at 0 until parse or a caller fills them.
      this.setHeader(31, false);
      this.publicKeyAlgorithm = 0;
      this.hashAlgorithm = 0;
   }

   public int getPublicKeyAlgorithm() {
      this.ensureParsed();
      return this.publicKeyAlgorithm;
   }

   public int getHashAlgorithm() {
      this.ensureParsed();
      return this.hashAlgorithm;
   }

   public byte[] getHash() {
      this.ensureParsed();
      return this.hash.getBytes();
   }

   public int getHashLength() {
      this.ensureParsed();
      return this.hash.length();
   }

   @Override
   protected void write(ByteBuilder os) throws CodedException {
      writeInt(os, this.publicKeyAlgorithm, 1);
      writeInt(os, this.hashAlgorithm, 1);
      os.append(this.hash.getBytes(), this.hash.length());
   }

   @Override
   protected void parse() throws CodedException {
      this.publicKeyAlgorithm = this.readInt(1);
      this.hashAlgorithm = this.readInt(1);
      // Clearing first keeps a repeated parse from appending to an earlier hash.
      this.hash.clear();
      this.readBytes(this.hash, -1);
   }

   @Override
   public String toString() {
      // The base text is produced first; this method then appends its fields to description and
      // returns the combined text.
      super.toString();
      this.description.append("\r\n\t\t\tPublic-key Algorithm: ");
      this.description.append(AlgorithmNames.publicKeyAlgorithmName(this.getPublicKeyAlgorithm()));
      this.description.append("\r\n\t\t\tHash Algorithm: ");
      this.description.append(AlgorithmNames.hashAlgorithmName(this.getHashAlgorithm()));
      this.description.append("\r\n\t\t\tHash: ");
      AlgorithmNames.appendHex(this.getHash(), this.getHashLength(), this.description);
      return this.description.getText();
   }
}
