package FenraRel;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.generators.HKDFBytesGenerator;
import org.bouncycastle.crypto.params.HKDFParameters;
import org.bouncycastle.crypto.util.DigestFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * OpenPGP helpers: the algorithm ids of RFC 9580 section 9 with their names and sizes, ciphers,
 * HKDF, random bytes, hex text, error messages and small array helpers. The JDK does the ciphers
 * and digests it has; Bouncy Castle the ones JDK 17 lacks (CAST5, IDEA, Twofish, Camellia, OCB,
 * EAX, RIPEMD-160) and HKDF.
 */
class CryptoUtils
{
  /**
   * One shared provider instance, passed explicitly as the fallback and not added to the JCA
   * provider list here.
   */
  private static final Provider BOUNCY_CASTLE = new BouncyCastleProvider();
  private static final SecureRandom RANDOM = new SecureRandom();

  /* Indexed by symmetric algorithm id. */
  private static final String[] SYMMETRIC_NAMES = { "Plaintext", "IDEA", "TripleDES", "CAST5", "Blowfish", null, null,
      "AES-128", "AES-192", "AES-256", "Twofish", "Camellia-128", "Camellia-192", "Camellia-256" };
  /**
   * Null at 0 (Plaintext) and at 5 and 6, so every check against this array rejects those ids even
   * where SYMMETRIC_NAMES names them.
   */
  private static final String[] CIPHER_NAMES = { null, "IDEA", "DESede", "CAST5", "Blowfish", null, null,
      "AES", "AES", "AES", "Twofish", "Camellia", "Camellia", "Camellia" };
  /**
   * In bits, parallel to CIPHER_NAMES; the zero entries are never returned because the
   * CIPHER_NAMES check comes first.
   */
  private static final int[] KEY_SIZES = { 0, 128, 192, 128, 128, 0, 0, 128, 192, 256, 256, 128, 192, 256 };

  /* Indexed by AEAD algorithm id. */
  private static final String[] AEAD_NAMES = { null, "EAX", "OCB", "GCM" };
  /**
   * In bytes: EAX 16, OCB 15, GCM 12.
   */
  private static final int[] AEAD_NONCE_SIZES = { 0, 16, 15, 12 };

  /* Indexed by hash algorithm id; the names are also the JCA digest names. */
  private static final String[] HASH_NAMES = { null, "MD5", "SHA-1", "RIPEMD160", null, null, null, null,
      "SHA-256", "SHA-384", "SHA-512", "SHA-224", "SHA3-256", null, "SHA3-512" };

  private static String lookup(String[] names, int id)
  {
    // A byte id above 127 arrives negative and so falls in the null branch, like any id past the
    // table.
    return (id >= 0 && id < names.length) ? names[id] : null;
  }

  private static PacketException unsupported(String what, int id)
  {
    return new PacketException(108, "Unsupported " + what + " " + id);
  }

  /** Key size in bits of a symmetric algorithm. */
  public static int getKeySize(byte alg)
  {
    if (lookup(CIPHER_NAMES, alg) == null)
      throw unsupported("symmetric algorithm", alg);
    return KEY_SIZES[alg];
  }

  /** Block size in bits of a symmetric algorithm. */
  public static int getBlockSize(byte alg)
  {
    if (lookup(CIPHER_NAMES, alg) == null)
      throw unsupported("symmetric algorithm", alg);
    // Ids 1 to 4 (IDEA, TripleDES, CAST5, Blowfish) are 64-bit block ciphers and the AES, Twofish
    // and Camellia ids are 128-bit; 0 never gets here.
    return (alg <= 4) ? 64 : 128;
  }

  /** Cipher for a transformation from the JDK, or from Bouncy Castle when the JDK lacks it. */
  private static Cipher getCipher(String transformation) throws GeneralSecurityException
  {
    try
    {
      return Cipher.getInstance(transformation);
    }
    catch (NoSuchAlgorithmException | NoSuchPaddingException ex)
    {
      // Only a missing algorithm or padding falls back to Bouncy Castle; any other failure
      // propagates from the JDK call.
      return Cipher.getInstance(transformation, BOUNCY_CASTLE);
    }
  }

  /**
   * Block cipher in a chaining mode (4 = CFB, the only mode OpenPGP session keys use) without
   * padding (1), set up for the given direction.
   */
  public static CipherState createCipher(byte alg, byte[] key, byte[] iv, boolean decrypt, int mode, int padding)
      throws GeneralSecurityException
  {
    if (mode != 4 || padding != 1)
      throw new PacketException(108, "Unsupported cipher mode " + mode + "/" + padding);
    // Called only for its check, so an unknown id throws before CIPHER_NAMES[alg] could build
    // "null/CFB/NoPadding".
    getKeySize(alg);
    // All AES ids give "AES/CFB/NoPadding"; the key's length, e.g. 32 bytes for id 9, picks
    // AES-256.
    Cipher cipher = getCipher(CIPHER_NAMES[alg] + "/CFB/NoPadding");
    cipher.init(decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, new SecretKeySpec(key, CIPHER_NAMES[alg]),
        new IvParameterSpec(iv));
    CipherState state = new CipherState();
    state.cipher = cipher;
    return state;
  }

  /**
   * Key derivation of the given kind; 3 is HKDF (RFC 5869) with no salt, which is what RFC 9580
   * uses. hash is an OpenPGP hash id (SHA-256, SHA-384 or SHA-512).
   */
  public static byte[] deriveKey(int kind, byte[] info, int hash, byte[] ikm, int length)
  {
    if (kind != 3)
      throw unsupported("key derivation", kind);
    Digest digest;
    if (hash == 8)
      digest = DigestFactory.createSHA256();
    else if (hash == 9)
      digest = DigestFactory.createSHA384();
    else if (hash == 10)
      digest = DigestFactory.createSHA512();
    else
      throw unsupported("HKDF hash algorithm", hash);
    HKDFBytesGenerator hkdf = new HKDFBytesGenerator(digest);
    // With no salt, HKDF uses a zero-filled salt one digest long; info binds the key to its
    // context.
    hkdf.init(new HKDFParameters(ikm, null, info));
    byte[] key = new byte[length];
    // HKDF yields at most 255 digest lengths, e.g. 8160 bytes with SHA-256.
    hkdf.generateBytes(key, 0, length);
    return key;
  }

  /**
   * AEAD cipher (1 EAX, 2 OCB, 3 GCM) over a symmetric algorithm, with the nonce, the associated
   * data and the tag size in bytes, set up for the given direction.
   */
  public static AeadCipher createAeadCipher(byte sym, byte aead, byte[] key, byte[] nonce, byte[] ad, int tagSize,
      boolean decrypt) throws GeneralSecurityException
  {
    getKeySize(sym);
    if (lookup(AEAD_NAMES, aead) == null)
      throw unsupported("AEAD algorithm", aead);
    Cipher cipher = getCipher(CIPHER_NAMES[sym] + "/" + AEAD_NAMES[aead] + "/NoPadding");
    // GCMParameterSpec carries the tag length in bits and the nonce for all three modes: 16 bytes
    // gives 128.
    cipher.init(decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, new SecretKeySpec(key, CIPHER_NAMES[sym]),
        new GCMParameterSpec(tagSize * 8, nonce));
    // The associated data has to go in before any ciphertext or plaintext is processed.
    cipher.updateAAD(ad);
    AeadCipher state = new AeadCipher();
    state.cipher = cipher;
    return state;
  }

  /** Tag size in bytes of an AEAD algorithm: 16 for all of EAX, OCB and GCM. */
  public static int getAeadTagSize(int aead)
  {
    if (lookup(AEAD_NAMES, aead) == null)
      throw unsupported("AEAD algorithm", aead);
    return 16;
  }

  /** Nonce size in bytes of an AEAD algorithm. */
  public static int getAeadNonceSize(int aead)
  {
    if (lookup(AEAD_NAMES, aead) == null)
      throw unsupported("AEAD algorithm", aead);
    return AEAD_NONCE_SIZES[aead];
  }

  static byte[] randomBytes(int n)
  {
    byte[] bytes = new byte[n];
    RANDOM.nextBytes(bytes);
    return bytes;
  }

  /** Replaces the content of buffer with n random bytes. */
  public static void generateRandom(ByteBuilder buffer, int n)
  {
    // The buffer's old content is replaced, not appended to; each call draws a fresh array.
    buffer.setBytes(randomBytes(n));
  }

  /** Digest of an OpenPGP hash id. */
  static MessageDigest createDigest(int hash)
  {
    String name = lookup(HASH_NAMES, hash);
    if (name == null)
      throw unsupported("hash algorithm", hash);
    try
    {
      try
      {
        return MessageDigest.getInstance(name);
      }
      catch (NoSuchAlgorithmException ex)
      {
        // Bouncy Castle is tried only when the JDK lacks the digest, e.g. RIPEMD160 on JDK 17.
        return MessageDigest.getInstance(name, BOUNCY_CASTLE);
      }
    }
    catch (NoSuchAlgorithmException ex)
    {
      // Failing both lookups keeps the cause, with the same code 108 as an unknown id.
      throw new PacketException(ex, 108, "Unsupported hash algorithm " + name);
    }
  }

  public static String getErrorMessage(int code)
  {
    switch (code)
    {
    case 105:
      return "Unexpected end of data.";
    case 108:
      return "Unsupported packet.";
    case 130:
      return "Cannot decrypt the session key: wrong passphrase or damaged packet.";
    default:
      // An unlisted code still yields a message that carries its number.
      return "Error " + code + ".";
    }
  }

  public static String errorMessage(int code)
  {
    return getErrorMessage(code);
  }

  private static String nameOrId(String name, int id)
  {
    return (name != null) ? name : "Unknown (" + id + ")";
  }

  public static String getSymmetricAlgorithmName(byte alg)
  {
    return nameOrId(lookup(SYMMETRIC_NAMES, alg), alg);
  }

  public static String getAeadAlgorithmName(int aead)
  {
    return nameOrId(lookup(AEAD_NAMES, aead), aead);
  }

  public static String hashAlgorithmName(int hash)
  {
    return nameOrId(lookup(HASH_NAMES, hash), hash);
  }

  public static String publicKeyAlgorithmName(int alg)
  {
    switch (alg)
    {
    case 1:
      return "RSA";
    case 2:
      return "RSA (encrypt only)";
    case 3:
      return "RSA (sign only)";
    case 16:
      return "Elgamal";
    case 17:
      return "DSA";
    case 18:
      return "ECDH";
    case 19:
      return "ECDSA";
    case 22:
      return "EdDSA (legacy)";
    case 25:
      return "X25519";
    case 26:
      return "X448";
    case 27:
      return "Ed25519";
    case 28:
      return "Ed448";
    default:
      return nameOrId(null, alg);
    }
  }

  /** Appends the first len bytes of data to out as upper-case hex. */
  public static void writeHex(byte[] data, int len, ByteBuilder out)
  {
    // len must not exceed data.length.
    for (int i = 0; i < len; i++)
      out.append(String.format("%02X", data[i] & 0xFF));
  }

  public static void appendHex(byte[] data, int len, ByteBuilder out)
  {
    writeHex(data, len, out);
  }

  public static void arraycopy(byte[] src, int srcPos, byte[] dest, int destPos, int length)
  {
    System.arraycopy(src, srcPos, dest, destPos, length);
  }

  public static int min(int a, int b)
  {
    return Math.min(a, b);
  }
}
