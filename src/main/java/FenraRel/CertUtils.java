package FenraRel;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;
import java.util.Date;
import java.util.Vector;
import javax.security.auth.x500.X500Principal;

/**
 * Certificate and key helpers of the certificate store, on the JDK's X.509 and key classes.
 */
public class CertUtils
{
  /** The reader format of a store type: 1 PKCS #12 (PFX), 2 JKS, 3 PEM text, 0 one this driver does not read. */
  public static int toReaderFormat(int storeType)
  {
    // Store types 2 and 3 read as PKCS #12, 4 and 5 as JKS, 6 through 9 as PEM. Every other type
    // gives 0.
    if (storeType == 2 || storeType == 3) {
      return 1;
    }
    if (storeType == 4 || storeType == 5) {
      return 2;
    }
    return storeType >= 6 && storeType <= 9 ? 3 : 0;
  }

  /** Key text (already normalized) as the bytes the reader parses. */
  public static byte[] decodeKeyText(String text)
  {
    return text.getBytes(StandardCharsets.UTF_8);
  }

  public static X509Certificate toX509Certificate(byte[] pemOrDer)
  {
    try {
      // CertificateFactory accepts both DER and PEM text. A failure to parse becomes
      // CodedException 271.
      return (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(pemOrDer));
    } catch (GeneralSecurityException ex) {
      throw new CodedException(ex, 271, "Invalid certificate: " + ex.getMessage());
    }
  }

  /** A certificate read into its structure. */
  public static CertificateStructure toStructure(X509Certificate cert)
  {
    CertificateStructure s = new CertificateStructure();
    try {
      s.encoded = cert.getEncoded();
    } catch (GeneralSecurityException ex) {
      throw new CodedException(ex, 271, "Invalid certificate: " + ex.getMessage());
    }
    s.certificate = cert;
    // X.509 stores the version minus one and leaves the field out for version 1, so version 3 is
    // stored as 2 and marked present.
    s.tbs.version.present = cert.getVersion() > 1;
    s.tbs.version.value = new IntegerValue(cert.getVersion() - 1);
    s.tbs.serialNumber.bytes = cert.getSerialNumber().toByteArray();
    s.tbs.issuer.name = cert.getIssuerX500Principal();
    s.tbs.subject.name = cert.getSubjectX500Principal();
    s.tbs.validity.notBefore.value = cert.getNotBefore();
    s.tbs.validity.notBefore.type = timeType(cert.getNotBefore());
    s.tbs.validity.notAfter.value = cert.getNotAfter();
    s.tbs.validity.notAfter.type = timeType(cert.getNotAfter());
    s.tbs.publicKeyInfo = cert.getPublicKey();
    // Present when either extension set is non-null. Extension values are read from the
    // certificate itself.
    s.tbs.extensions.present = cert.getCriticalExtensionOIDs() != null || cert.getNonCriticalExtensionOIDs() != null;
    s.tbs.extensions.value = cert;
    s.signatureAlgorithm.algorithm.id = cert.getSigAlgOID();
    return s;
  }

  private static int timeType(Date date)
  {
    // Times before the cutoff get ASN.1 tag 23 (UTCTime) and later ones tag 24 (GeneralizedTime).
    return date.getTime() < 2524608000000L ? 23 : 24;
  }

  public static DateValue toDate(Date value, int type)
  {
    return new DateValue(value.getTime(), 0);
  }

  /** A name as "CN=..., O=...". */
  public static String formatName(X500Principal name)
  {
    return name.getName(X500Principal.RFC1779);
  }

  /** A name as RFC 2253 text, attribute types by object identifier when oids is set. */
  public static String formatNameDetailed(X500Principal name, boolean oids)
  {
    return name.getName(oids ? X500Principal.RFC2253 : X500Principal.RFC1779);
  }

  /** A name without blanks around its = and , signs. */
  public static String normalizeName(String name)
  {
    // Removes whitespace around each = and , and trims the ends: "CN = a , O=b" becomes
    // "CN=a,O=b".
    return name.replaceAll("\\s*([=,])\\s*", "$1").trim();
  }

  public static String getKeyAlgorithm(PublicKey key)
  {
    // Keys the JDK names "EC" are reported as "ECC". All other names pass through unchanged.
    return key.getAlgorithm().equals("EC") ? "ECC" : key.getAlgorithm();
  }

  public static int getKeySize(PublicKey key)
  {
    if (key instanceof RSAKey) {
      return ((RSAKey)key).getModulus().bitLength();
    }
    if (key instanceof ECKey) {
      // For EC keys this is the curve's field size in bits, for example 256 for a 256-bit curve.
      // Algorithms other than RSA and EC give 0.
      return ((ECKey)key).getParams().getCurve().getField().getFieldSize();
    }
    return 0;
  }

  public static PublicKey toPublicKey(PublicKey key)
  {
    return key;
  }

  /** The public key's encoding as hex. */
  public static String publicKeyToString(PublicKey key)
  {
    // Signum 1 reads the encoding as unsigned. The hex carries no leading zero digits.
    return new BigInteger(1, key.getEncoded()).toString(16);
  }

  /** The name of a signature algorithm's object identifier (the identifier itself when unknown). */
  public static String getAlgorithmName(String oid)
  {
    String[][] names = { { "1.2.840.113549.1.1.5", "sha1RSA" }, { "1.2.840.113549.1.1.11", "sha256RSA" },
      { "1.2.840.113549.1.1.12", "sha384RSA" }, { "1.2.840.113549.1.1.13", "sha512RSA" },
      { "1.2.840.10045.4.3.2", "sha256ECDSA" }, { "1.2.840.10045.4.3.3", "sha384ECDSA" } };
    for (int i = 0; i < names.length; i++) {
      if (names[i][0].equals(oid)) {
        return names[i][1];
      }
    }
    return oid;
  }

  /** Lower-case hex of the data's MD5, SHA1 or SHA256. */
  public static String fingerprint(String algorithm, byte[] data)
  {
    try {
      // "SHA1" and "SHA256" become the JDK names "SHA-1" and "SHA-256". "MD5" is passed as it is.
      byte[] hash = java.security.MessageDigest.getInstance(algorithm.startsWith("SHA") ? "SHA-" + algorithm.substring(3) : algorithm).digest(data);
      // Zero-pads to two digits per hash byte, so a 20-byte SHA-1 gives 40 characters even with
      // leading zeros.
      return String.format("%0" + (hash.length * 2) + "x", new BigInteger(1, hash));
    } catch (GeneralSecurityException ex) {
      throw new IllegalStateException(ex);
    }
  }

  /** The bytes a key's fingerprints are taken over: its encoding. */
  public static byte[] toKeyBlob(byte[] keyBytes)
  {
    return keyBytes;
  }

  /** The DER of the first certificate of a chain (PEM or DER); none when there is no chain. */
  public static byte[] toCertificateBytes(byte[] chain)
  {
    // A null or empty chain gives an empty array instead of an exception.
    if (chain == null || chain.length == 0) {
      return new byte[0];
    }
    try {
      return toX509Certificate(chain).getEncoded();
    } catch (GeneralSecurityException ex) {
      // Only a failure to re-encode gives an empty array. A chain that does not parse still throws
      // CodedException from toX509Certificate.
      return new byte[0];
    }
  }

  public static Vector describeExtensions(ExtensionList list)
  {
    Vector<String> described = new Vector<String>();
    for (Object[] e : list.extensions) {
      // Each entry holds the extension's name at [0] and its critical flag as a Boolean at [1].
      described.add(e[0] + (((Boolean)e[1]).booleanValue() ? " (critical)" : ""));
    }
    return described;
  }

  public static EncodedCertificate[] toCertificateArray(Vector chain)
  {
    EncodedCertificate[] certs = new EncodedCertificate[chain.size()];
    chain.copyInto(certs);
    return certs;
  }

  /** Whether the issuer's key verifies the certificate's signature. */
  public static boolean isSignedBy(CertificateStructure cert, EncodedCertificate issuer) throws CryptoException
  {
    try {
      cert.certificate.verify(toX509Certificate(issuer.getData()).getPublicKey());
      return true;
    } catch (SignatureException ex) {
      return false;
    } catch (GeneralSecurityException ex) {
      throw new CryptoException(ex);
    }
  }

  /** The key pair of a store entry; null when it has no key. */
  public static KeyPairInfo toKeyPair(StoreEntry entry, String alias)
  {
    // An entry counts as a key pair if it holds either key.
    if (entry == null || (entry.privateKey == null && entry.publicKey == null)) {
      return null;
    }
    return new KeyPairInfo(entry.privateKey, entry.publicKey);
  }

  /** The public key of an entry as PEM with CRLF line ends. */
  public static String toPublicKeyPem(StoreEntry entry)
  {
    return Codec.bytesToString(Codec.toPem(entry.publicKey.getEncoded(), "PUBLIC KEY"));
  }

  public static void setKeyPair(CertificateGenerator generator, KeyPairInfo keyPair)
  {
    generator.keyPair = keyPair;
  }

  /**
   * Makes a certificate of the generator's key, signed with it: the subject (also the issuer),
   * the serial number, validity from startDays to validityDays days from now, and the hash of an
   * RSA signature. The extensions and issuer certificate (the two nulls) are not used.
   */
  public static CertificateStructure generateCertificate(CertificateGenerator generator, String subject, int serial, int startDays,
    int validityDays, Object extensions, Object issuer, String hash) throws CryptoException
  {
    try {
      // day is a long, so the day products below are computed in long. 3650 days is
      // 315,360,000,000 ms, far beyond the int range.
      long day = 86400000L;
      long now = System.currentTimeMillis();
      byte[] name = new X500Principal(subject).getEncoded();
      // The hash picks the algorithm: "SHA1" gives the SHA-1 RSA identifier and any other value
      // SHA-256. { 5, 0 } is the DER NULL parameters field.
      EncodedSequence algorithm = sequence(new byte[][] { oid("SHA1".equals(hash) ? "1.2.840.113549.1.1.5" : "1.2.840.113549.1.1.11"), { 5, 0 } });
      byte[] algorithmDer = encode(algorithm);
      // Both validity times are encoded with tag 23 (UTCTime), whatever the year.
      EncodedSequence validity = sequence(new byte[][] { der(23, utcTime(now + startDays * day)), der(23, utcTime(now + validityDays * day)) });
      // [0] holding INTEGER 2 marks version 3. name appears as both issuer and subject, which
      // makes the certificate self-signed.
      EncodedSequence tbs = sequence(new byte[][] { der(0xa0, der(2, new byte[] { 2 })), der(2, BigInteger.valueOf(serial).toByteArray()),
        algorithmDer, name, encode(validity), name, generator.keyPair.getPublicKey().getEncoded() });
      byte[] tbsDer = encode(tbs);
      Signature signer = Signature.getInstance("SHA1".equals(hash) ? "SHA1withRSA" : "SHA256withRSA");
      signer.initSign(generator.keyPair.getPrivateKey());
      signer.update(tbsDer);
      byte[] signature = signer.sign();
      // Byte 0 of the BIT STRING is its count of unused bits, left at 0 ahead of the signature.
      byte[] bits = new byte[signature.length + 1];
      System.arraycopy(signature, 0, bits, 1, signature.length);
      // Parsing the certificate back through the JDK both checks the DER and produces the
      // structure returned.
      return toStructure(toX509Certificate(encode(sequence(new byte[][] { tbsDer, algorithmDer, der(3, bits) }))));
    } catch (GeneralSecurityException ex) {
      throw new CryptoException(ex);
    }
  }

  private static EncodedSequence sequence(byte[][] elements)
  {
    EncodedSequence sequence = new EncodedSequence();
    for (int i = 0; i < elements.length; i++) {
      Asn1Item item = new Asn1Item();
      // Each element must already be one complete DER item starting at offset 0.
      item.decode(elements[i], 0);
      sequence.elements.add(item);
    }
    return sequence;
  }

  private static byte[] encode(Asn1Element element)
  {
    Asn1Encoder out = new Asn1Encoder();
    element.encode(out);
    return out.toByteArray();
  }

  private static byte[] der(int tag, byte[] contents)
  {
    Asn1Encoder out = new Asn1Encoder();
    // The contents go in first, and the tag and length header is then put around them.
    out.writeBytes(contents);
    out.wrapWithTag(tag);
    return out.toByteArray();
  }

  private static byte[] oid(String value)
  {
    Asn1ObjectId id = new Asn1ObjectId();
    id.value = value;
    return encode(id);
  }

  private static byte[] utcTime(long millis)
  {
    // A new formatter on each call, since SimpleDateFormat is not thread-safe. The year has two
    // digits and the time is UTC, ending in a literal Z.
    java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyMMddHHmmss'Z'");
    f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
    return f.format(new Date(millis)).getBytes(StandardCharsets.US_ASCII);
  }
}
