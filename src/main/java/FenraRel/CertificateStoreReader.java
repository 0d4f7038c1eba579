/*
 * Reads a certificate store held in memory into StoreEntry objects kept in two lists. entries
 * holds one per alias, or at most one for a PEM text. certificates holds the entries with a
 * certificate, plus the further certificates of chains and PEM texts. open fills both lists and
 * notes whether a private key was read; on an exception it clears the lists and keeps an error
 * message instead. It then picks the selected entry, which selectAlias can change later, and
 * callers read the results through the getters.
 */
package FenraRel;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens a store's bytes in a reader format (1 PKCS #12, 2 JKS, both through the JDK's KeyStore;
 * 3 PEM text with PRIVATE KEY, PUBLIC KEY and CERTIFICATE blocks): its entries, the selected one
 * (the first with a key, else the first), and the message of a failure.
 */
public class CertificateStoreReader
{
  /**
   * The selected entry is always taken from this list, never from the extra certificates.
   */
  private final Vector<StoreEntry> entries = new Vector<StoreEntry>();
  private final Vector<StoreEntry> certificates = new Vector<StoreEntry>();
  private StoreEntry entry;
  /**
   * Stays empty when open succeeds.
   */
  private String errorMessage = "";
  private boolean keyStore;

  public void open(byte[] data, int format, String password)
  {
    // A null password becomes an empty array, so KeyStore.load and getKey always get a non-null
    // one.
    char[] secret = password == null ? new char[0] : password.toCharArray();
    try {
      if (format == 1 || format == 2) {
        KeyStore store = KeyStore.getInstance(format == 1 ? "PKCS12" : "JKS");
        store.load(new ByteArrayInputStream(data), secret);
        for (Enumeration<String> e = store.aliases(); e.hasMoreElements();) {
          String alias = e.nextElement();
          StoreEntry s = new StoreEntry();
          s.alias = alias;
          if (store.getCertificate(alias) != null) {
            // The cast expects X.509 certificates; any other type throws into the catch and fails
            // the whole open.
            s.certificate = holder((X509Certificate)store.getCertificate(alias));
            s.publicKey = store.getCertificate(alias).getPublicKey();
          }
          if (store.isKeyEntry(alias)) {
            // Key entries are read with the store password, so a different key password fails as a
            // wrong-password error.
            s.privateKey = (PrivateKey)store.getKey(alias, secret);
            this.keyStore = true;
            Certificate[] chain = store.getCertificateChain(alias);
            // Starts at 1 because chain[0] is the entry's own certificate, already held in
            // s.certificate; the rest are listed as certificates only.
            for (int i = 1; chain != null && i < chain.length; i++) {
              addCertificate((X509Certificate)chain[i]);
            }
          }
          add(s);
        }
      } else if (format == 3) {
        String text = new String(data, StandardCharsets.UTF_8);
        // Matches each BEGIN/END block whose labels agree through the back-reference; the body
        // cannot contain '-', which Base64 does not use.
        Matcher m = Pattern.compile("-----BEGIN ([A-Z ]+)-----([^-]*)-----END \\1-----").matcher(text);
        StoreEntry s = new StoreEntry();
        while (m.find()) {
          byte[] der = Base64.getMimeDecoder().decode(m.group(2).trim());
          // Only unencrypted PKCS #8 blocks count; other labels, such as RSA PRIVATE KEY, are
          // skipped, and a later block of the same label replaces an earlier one.
          if (m.group(1).equals("PRIVATE KEY")) {
            s.privateKey = (PrivateKey)key(der, true);
            this.keyStore = true;
          } else if (m.group(1).equals("PUBLIC KEY")) {
            s.publicKey = (java.security.PublicKey)key(der, false);
          } else if (m.group(1).equals("CERTIFICATE")) {
            X509Certificate cert = CertUtils.toX509Certificate(der);
            // The first certificate becomes the entry's own and sets its public key, replacing one
            // from an earlier PUBLIC KEY block; later certificates are only listed.
            if (s.certificate == null) {
              s.certificate = holder(cert);
              s.publicKey = cert.getPublicKey();
            } else {
              addCertificate(cert);
            }
          }
        }
        // With no certificate or PUBLIC KEY block, an RSA CRT private key gives its public key
        // from the modulus and public exponent; other key types stay without one.
        if (s.publicKey == null && s.privateKey instanceof java.security.interfaces.RSAPrivateCrtKey) {
          java.security.interfaces.RSAPrivateCrtKey rsa = (java.security.interfaces.RSAPrivateCrtKey)s.privateKey;
          s.publicKey = KeyFactory.getInstance("RSA").generatePublic(new java.security.spec.RSAPublicKeySpec(rsa.getModulus(), rsa.getPublicExponent()));
        }
        // A text with neither a key nor a certificate adds no entry, so getEntry returns null.
        if (s.privateKey != null || s.publicKey != null) {
          add(s);
        }
      } else {
        this.errorMessage = "Cannot open certificate store: the store type is not supported.";
      }
    } catch (Exception ex) {
      // A wrong password is recognised by UnrecoverableKeyException, thrown directly or as the
      // cause, or by "password" appearing in the message.
      boolean wrongPassword = ex instanceof UnrecoverableKeyException || ex.getCause() instanceof UnrecoverableKeyException
        || (ex.getMessage() != null && ex.getMessage().contains("password"));
      this.errorMessage = wrongPassword ? "Error decoding key: The specified password is not correct."
        : "Cannot open certificate store: " + ErrorUtils.getMessage(ex);
      this.entries.clear();
      this.certificates.clear();
    }
    // Prefers the first entry with a private key. For example, with alias a holding only a
    // certificate and alias b holding a key, b is selected.
    for (int i = 0; this.entry == null && i < this.entries.size(); i++) {
      if (this.entries.get(i).privateKey != null) {
        this.entry = this.entries.get(i);
      }
    }
    if (this.entry == null && this.entries.size() > 0) {
      this.entry = this.entries.get(0);
    }
  }

  private void add(StoreEntry s)
  {
    this.entries.add(s);
    if (s.certificate != null) {
      this.certificates.add(s);
    }
  }

  /**
   * These certificates have no alias or key, so selectAlias and the selection never reach them.
   */
  private void addCertificate(X509Certificate cert)
  {
    StoreEntry s = new StoreEntry();
    s.certificate = holder(cert);
    s.publicKey = cert.getPublicKey();
    this.certificates.add(s);
  }

  private static CertificateHolder holder(X509Certificate cert)
  {
    CertificateHolder h = new CertificateHolder();
    h.structure = CertUtils.toStructure(cert);
    return h;
  }

  private static Object key(byte[] der, boolean isPrivate) throws GeneralSecurityException
  {
    // Tried in order, and the first KeyFactory that parses the DER wins; an algorithm the JDK
    // lacks is skipped the same way.
    String[] algorithms = { "RSA", "EC", "DSA", "Ed25519" };
    for (int i = 0; i < algorithms.length; i++) {
      try {
        KeyFactory f = KeyFactory.getInstance(algorithms[i]);
        return isPrivate ? f.generatePrivate(new PKCS8EncodedKeySpec(der)) : f.generatePublic(new X509EncodedKeySpec(der));
      } catch (GeneralSecurityException ex) {
        // not a key of this algorithm
      }
    }
    throw new GeneralSecurityException("The key is not an RSA, EC, DSA or Ed25519 key.");
  }

  public StoreEntry getEntry() { return this.entry; }
  public String getErrorMessage() { return this.errorMessage; }
  public boolean isKeyStore() { return this.keyStore; }

  /** The entries with a certificate (each certificate of a chain counts). */
  public Vector getCertificates()
  {
    // Returns the reader's own list, not a copy.
    return this.certificates;
  }

  /** Selects the entry named by its alias or by its certificate's subject. */
  public void selectAlias(String alias)
  {
    // Matches the alias ignoring case, or the subject exactly as CertUtils.formatName renders it;
    // the first match wins, and no match keeps the current selection.
    for (int i = 0; i < this.entries.size(); i++) {
      StoreEntry s = this.entries.get(i);
      if (alias.equalsIgnoreCase(s.alias) || (s.certificate != null && alias.equals(CertUtils.formatName(s.certificate.structure.tbs.subject.name)))) {
        this.entry = s;
        return;
      }
    }
  }
}
