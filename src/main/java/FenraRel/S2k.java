package FenraRel;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import org.bouncycastle.crypto.generators.Argon2BytesGenerator;
import org.bouncycastle.crypto.params.Argon2Parameters;

/**
 * String-to-key specifier (RFC 4880 section 3.7, RFC 9580 section 3.7): turns a passphrase into a
 * key. Types: 0 simple, 1 salted, 3 iterated and salted (hash, 8-octet salt, coded count),
 * 4 Argon2 (16-octet salt, passes, parallelism, memory exponent). A new one is iterated and
 * salted with SHA-256, a random salt and 65536 octets hashed.
 */
class S2k
{
  private int type;
  private int hashAlgorithm = Algorithms.SHA256;
  private byte[] salt;
  /**
   * Coded count 0x60 gives (16 + 0) << (6 + 6) = 65536 octets.
   */
  private int count = 0x60;
  private int passes = 3;
  private int parallelism = 4;
  private int memoryExponent = 16;

  public S2k()
  {
    setType(3);
  }

  /** Chooses the specifier type, with a fresh random salt of the size the type uses. */
  public void setType(int type)
  {
    this.type = type;
    // The salt is 16 octets for Argon2, none for simple, and 8 for the other types, so it always
    // matches what write() emits for that type.
    this.salt = CryptoUtils.randomBytes(type == 4 ? 16 : (type == 0 ? 0 : 8));
  }

  /** Reads the specifier from data at offset and returns the offset after it. */
  int read(byte[] data, int offset)
  {
    try
    {
      type = data[offset++] & 0xFF;
      if (type == 4)
      {
        // Arrays.copyOfRange pads with zeros past the end instead of throwing. A truncated salt is
        // therefore caught by the offset check after the try block.
        salt = Arrays.copyOfRange(data, offset, offset + 16);
        offset += 16;
        passes = data[offset++] & 0xFF;
        parallelism = data[offset++] & 0xFF;
        memoryExponent = data[offset++] & 0xFF;
      }
      else if (type == 0 || type == 1 || type == 3)
      {
        hashAlgorithm = data[offset++] & 0xFF;
        int saltLength = (type == 0) ? 0 : 8;
        salt = Arrays.copyOfRange(data, offset, offset + saltLength);
        offset += saltLength;
        // Only type 3 has a count octet. Types 0 and 1 keep the previous count, which they never
        // use.
        if (type == 3)
          count = data[offset++] & 0xFF;
      }
      else
      {
        throw new PacketException(108, "Unsupported S2K type " + type);
      }
    }
    catch (ArrayIndexOutOfBoundsException ex)
    {
      throw new PacketException(105, CryptoUtils.getErrorMessage(105));
    }
    if (offset > data.length)
      throw new PacketException(105, CryptoUtils.getErrorMessage(105));
    return offset;
  }

  void write(ByteBuilder out)
  {
    // The field order mirrors read(): type, hash (not for Argon2), salt, then the count or the
    // Argon2 parameters.
    out.append((byte) type);
    if (type != 4)
      out.append((byte) hashAlgorithm);
    out.append(salt);
    if (type == 3)
      out.append((byte) count);
    if (type == 4)
    {
      out.append((byte) passes);
      out.append((byte) parallelism);
      out.append((byte) memoryExponent);
    }
  }

  /**
   * Derives a key of keySizeBits bits from the passphrase (UTF-8) into out. The hash types fill
   * a key longer than one hash with further hashes preloaded with 1, 2, ... zero octets.
   */
  public void decryptSessionKey(DataBuffer out, String passphrase, int keySizeBits)
  {
    byte[] pass = passphrase.getBytes(StandardCharsets.UTF_8);
    // The bit size is divided down, so 129 bits give a 16-octet key.
    byte[] key = new byte[keySizeBits / 8];
    if (type == 4)
    {
      // Argon2id, version 0x13, with memory of 2^memoryExponent KiB. Example: exponent 16 is 65536
      // KiB.
      Argon2Parameters params = new Argon2Parameters.Builder(Argon2Parameters.ARGON2_id)
          .withVersion(Argon2Parameters.ARGON2_VERSION_13).withSalt(salt).withIterations(passes)
          .withParallelism(parallelism).withMemoryPowOfTwo(memoryExponent).build();
      Argon2BytesGenerator argon2 = new Argon2BytesGenerator();
      argon2.init(params);
      argon2.generateBytes(pass, key);
    }
    else
    {
      byte[] saltedPass = new byte[salt.length + pass.length];
      System.arraycopy(salt, 0, saltedPass, 0, salt.length);
      System.arraycopy(pass, 0, saltedPass, salt.length, pass.length);
      // Type 3 hashes salt and passphrase over and over until count octets, at least once whole.
      long octets = saltedPass.length;
      if (type == 3)
        octets = Math.max(octets, (16L + (count & 15)) << ((count >> 4) + 6));
      int done = 0;
      // Each further hash starts with one more zero octet than the one before. Example: a 32-octet
      // key from SHA-1 takes 20 octets from hash 0 and 12 from hash 1.
      for (int preload = 0; done < key.length; preload++)
      {
        MessageDigest digest = CryptoUtils.createDigest(hashAlgorithm);
        for (int i = 0; i < preload; i++)
          digest.update((byte) 0);
        // The last pass may be partial, so exactly octets octets are hashed.
        for (long left = octets; left > 0; left -= saltedPass.length)
          digest.update(saltedPass, 0, (int) Math.min(left, saltedPass.length));
        byte[] hash = digest.digest();
        int n = Math.min(hash.length, key.length - done);
        System.arraycopy(hash, 0, key, done, n);
        done += n;
      }
    }
    out.setBytes(key);
  }

  @Override
  public String toString()
  {
    ByteBuilder text = new ByteBuilder();
    if (type == 4)
    {
      text.append("Argon2, passes ");
      text.append(passes);
      text.append(", parallelism ");
      text.append(parallelism);
      text.append(", memory 2^");
      text.append(memoryExponent);
      text.append(" KiB");
    }
    else
    {
      text.append(type == 0 ? "Simple" : (type == 1 ? "Salted" : "Iterated and salted"));
      text.append(", ");
      text.append(CryptoUtils.hashAlgorithmName(hashAlgorithm));
      if (type == 3)
      {
        text.append(", count ");
        // The count is shown as the number of octets it decodes to, not as the coded octet.
        text.append(Long.toString((16L + (count & 15)) << ((count >> 4) + 6)));
      }
    }
    if (salt.length > 0)
    {
      text.append(", salt ");
      CryptoUtils.writeHex(salt, salt.length, text);
    }
    return text.getText();
  }
}
