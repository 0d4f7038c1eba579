/*
 * Loads a certificate store from bytes through a CertificateStoreReader. Each certificate the
 * reader yields becomes a CertificateEntry with its subject cached, and the key pair and
 * attributes of the reader's current entry are kept. Lookups by thumbprint, by issuer and serial,
 * or by subject all run through findCertificate. It picks an entry, points the reader at that
 * subject so keyPair and attributes follow it, and fills a CertificateInfo whose encoding becomes
 * the selected certificate. The key, PEM and chain methods read the same fields, so load must run
 * first; before it they see no entries and no key pair.
 */
package FenraRel;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Vector;

public class CertificateStore extends ComponentBase implements CertificateProvider
{
  /**
   * Key pair from the reader's current entry, or null when nothing was loaded; getKeyType and the
   * key getters test it for null.
   */
  protected KeyPairInfo keyPair = null;
  /**
   * Only its initializer assigns it in this class; it is passed as the alias argument to
   * CertUtils.toKeyPair.
   */
  protected String alias = "";
  /**
   * CertificateEntry objects in the order the reader returned them, plus at most one generated
   * entry added by loadStore.
   */
  protected Vector certificateEntries = new Vector();
  /**
   * Subject of the entry last matched by findCertificate, used to select the matching reader
   * entry.
   */
  protected String selectedAlias = "";
  protected int storeType = 0;
  /**
   * Keeps the store bytes as given to load, before loadStore decodes any text form.
   */
  protected byte[] storeBytes = EMPTY_BYTES;
  /**
   * Read by loadStore when opening the reader, so it must be assigned before loadStore runs.
   */
  protected String password = "";
  /**
   * Filled only for a keystore entry that has no certificate; once non-empty, findCertificate
   * builds its result from these bytes and ignores the certificate entries.
   */
  protected byte[] privateKeyBytes = EMPTY_BYTES;
  /**
   * Encoded value of the last CertificateInfo returned by findCertificate, which
   * getSelectedCertificate turns back into an X509Certificate.
   */
  protected byte[] selectedCertBytes = EMPTY_BYTES;

  /**
   * Attributes of the reader's current entry; findCertificate looks up the JWK-NotBefore and
   * JWK-NotAfter keys here.
   */
  protected Hashtable attributes = new Hashtable();
  /**
   * Kept after loading so findCertificate can later switch the reader to the chosen alias.
   */
  private CertificateStoreReader storeReader = null;

  protected CertificateStore()
  {
    super(new Object());
  }

  @Override
  public void load(int storeType, byte[] storeBytes, String password)
  {
    // The password field is set before loadStore, because loadStore reads the field rather than
    // taking it as a parameter.
    this.password = password;
    this.storeType = storeType;
    this.storeBytes = Codec.copy(storeBytes);

    // The caller's array is passed on, not the stored copy.
    loadStore(storeType, storeBytes);
  }

  public void close()
  {
  }

  private void loadStore(int storeType, byte[] storeBytes)
  {
    // These two types are rejected with code 702 before any bytes are read.
    if (storeType == 20 || storeType == 23)
    {
      throw new CodedException(702, "PKCS#11 store type is not supported in Java");
    }

    // For these store types the bytes are first normalized as text and then passed through
    // CertUtils.decodeKeyText, so the reader always receives the decoded form.
    if (storeType == 6 ||
        storeType == 8 ||
        storeType == 13 ||
        storeType == 14 ||
        storeType == 16 ||
        storeType == 18 ||
        storeType == 21)
    {
      storeBytes = CertUtils.decodeKeyText(Codec.normalizeText(storeBytes));
    }

    // Null or empty input leaves the store empty without an error; a later lookup then fails with
    // code 272.
    if (storeBytes == null || storeBytes.length == 0) return;

    // Holds the reader's own error text so the catch block can map known failures to specific
    // codes.
    String errMsg = "";
    try
    {
      storeReader = new CertificateStoreReader();
      storeReader.open(storeBytes, CertUtils.toReaderFormat(storeType), password);
      // A null entry after open means the store could not be read, so the reader's message is
      // saved before throwing.
      if (storeReader.getEntry() == null)
      {
        errMsg = storeReader.getErrorMessage();
        throw new CodedException("Invalid certificate data");
      }

      Vector vCertEntries = storeReader.getCertificates();
      for (int i=0; i<vCertEntries.size(); i++){
        StoreEntry e = (StoreEntry)vCertEntries.get(i);
        CertificateEntry ce = new CertificateEntry();
        ce.certificate = e.certificate;
        // The subject is formatted once here and reused by findCertificate and
        // getCertificateChain.
        ce.subject = getSubject(e.certificate);

        certificateEntries.add(ce);
      }

      // Popuate the entry info as neccessary
      if (storeReader.getEntry() != null){
        keyPair = CertUtils.toKeyPair(storeReader.getEntry(), this.alias);
        attributes = storeReader.getEntry().attributes;
        // A keystore entry without a certificate supplies raw key bytes; if it has none, the
        // public key PEM is used instead with its exact CRLF-terminated header and footer removed,
        // and the rest base64-decoded.
        if ((!storeReader.getEntry().hasCertificate()) && storeReader.isKeyStore()){
          privateKeyBytes = storeReader.getEntry().getKeyBytes();
          if (privateKeyBytes.length == 0) privateKeyBytes = Codec.decodeBase64(CertUtils.toPublicKeyPem(storeReader.getEntry()).replace("-----BEGIN PUBLIC KEY-----\r\n","").replace("-----END PUBLIC KEY-----\r\n",""));
        }
      }
    }
    catch (CodedException ex)
    {
      // Mapping order: the wrong-password text becomes code 280, the PPK version 3 FIPS text
      // becomes 9999, an exception already coded 9999 is rethrown unchanged, and anything else
      // becomes 271 with the original description appended.
      if (errMsg.contains("Error decoding key: The specified password is not correct."))
        throw new CodedException(280, "Error decoding key: The specified password is not correct.");
      else if (errMsg.contains("Cannot open certificate store: PPK version 3 is not supported in FIPS compliance mode."))
        throw new CodedException(9999, "Cannot open certificate store: PPK version 3 is not supported in FIPS compliance mode.");

      if (ex.getCode() == 9999)
      {
        throw ex;
      }
      else
      {
        throw new CodedException(271, "The certificate store could not be opened: " + CodedException.describe(ex));
      }
    }

    // A key without certificates gets a generated certificate entry
    if (certificateEntries.size() == 0 && keyPair != null && keyPair.getPrivateKey() != null)
    {
      CertificateEntry certEntry = new CertificateEntry();
      certEntry.certificate = createSelfSignedCertificate(keyPair);
      Codec.computeHash(getEncoded(certEntry.certificate));
      certEntry.subject = getSubject(certEntry.certificate);
      // The generated flag makes a subject search accept this entry whatever subject is asked for.
      certEntry.generated = true;
      certificateEntries.add(certEntry);
    }
  }

  /**
   * Builds a certificate for the given key pair with subject CN=pem_key_ followed by a unique id,
   * signing with SHA1 when CryptoSettings prefers it and with SHA256 otherwise; a CryptoException
   * is rethrown as a CodedException.
   */
  static private CertificateHolder createSelfSignedCertificate(KeyPairInfo rsaKey)
  {
    CertificateHolder certificate = new CertificateHolder();
    CertificateGenerator generator = new CertificateGenerator();
    CertUtils.setKeyPair(generator, rsaKey);
    try
    {
      certificate.structure = CertUtils.generateCertificate( generator, "CN=pem_key_" + Codec.uniqueId(), 1, 0, 365, null, null, (CryptoSettings.preferSha1() ? "SHA1" : "SHA256") );
    }
    catch (CryptoException ex)
    {
      throw new CodedException(ex);
    }
    return certificate;
  }

  @Override
  public Hashtable getAttributes()
  {
    return attributes;
  }

  @Override
  public CertificateInfo findByThumbprint(String certThumbprint)
  {
    // An empty issuer and serial skip the issuer branch, and the non-null thumbprint selects the
    // thumbprint branch.
    return findCertificate("", "", "", null, certThumbprint);
  }

  @Override
  public CertificateInfo findByIssuerAndSerial(String issuer, String serial)
  {
    // A null thumbprint and non-empty issuer and serial select the issuer-and-serial branch.
    return findCertificate(issuer, serial, "", null, null);
  }

  @Override
  public CertificateInfo findBySubject(String subject, byte[] certificateChain)
  {
    // With a null thumbprint and an empty issuer, the subject branch runs, and certificateChain
    // can override the subject match.
    return findCertificate("", "", subject, certificateChain, null);
  }

  /**
   * The branch is chosen per entry. A non-empty thumbprint wins, then issuer plus serial, then
   * subject. After the loop, stored private key bytes take precedence over any matched entry.
   */
  protected CertificateInfo findCertificate(String issuer, String serialNumber, String subject, byte[] certificateChain, String certThumbprint)
  {
    CertificateEntry matchEntry = null;

    // The thumbprint is lowercased, so it matches only if the entry's thumbprint string is also
    // lowercase.
    if (certThumbprint != null) certThumbprint = certThumbprint.toLowerCase();

    // Try to load the specified cert from the store
    for (int i=0; i<certificateEntries.size(); i++)
    {
      CertificateEntry entry = (CertificateEntry)certificateEntries.get(i);

      if (certThumbprint != null && certThumbprint.length() > 0)
      {
        String thumbHash = "";
        // The hash is chosen by hex length: 32 selects MD5, 40 selects SHA-1 and 64 selects
        // SHA-256. Any other length throws 272 on the first entry checked.
        if (certThumbprint.length() == 32) thumbHash = entry.getMd5Thumbprint();
        else if (certThumbprint.length() == 40) thumbHash = entry.getSha1Thumbprint();
        else if (certThumbprint.length() == 64) thumbHash = entry.getSha256Thumbprint();
        else throw new CodedException(272, "Unsupported thumbprint hash algorithm.");

        if (thumbHash.equals(certThumbprint))
        {
          matchEntry = entry;
          break;
        }
      }
      else if (issuer.length() > 0 && serialNumber.length() > 0)
      {
        String matchIssuer = getIssuer(entry.certificate);
        String entrySerial = getSerialNumber(entry.certificate);
        // Issuer must match exactly and serial ignoring case. There is no break, so the last
        // matching entry wins; for example, a serial of 0a matches 0A.
        if (matchIssuer.equals(issuer) && entrySerial.toUpperCase().equals(serialNumber.toUpperCase()))
        {
          matchEntry = entry;
        }
      }
      else
      {
        String subjectName = getSubject(entry.certificate);
        // "*" or a generated entry ends the search immediately with that entry.
        if (subject.equals("*") || entry.generated)
        {
          matchEntry = entry;
          break;
        }
        // If there is one with exactly the same subject, load that first.
        if (Codec.textEquals(subjectName, subject) || Codec.textEquals(CertUtils.normalizeName(subjectName), CertUtils.normalizeName(subject)))
        {
          matchEntry = entry;
          break;
        }
        // Try to load any matching cert, if we haven't loaded a matching one yet
        else if (matchEntry == null)
        {
          if (subjectName.toLowerCase().indexOf(subject.toLowerCase()) > -1 ||
              CertUtils.normalizeName(subjectName).toLowerCase().indexOf(CertUtils.normalizeName(subject.toLowerCase())) > -1)
          {
            matchEntry = entry;
          }
        }

        // An entry whose encoding equals the certificate from certificateChain replaces any
        // earlier pick, but entries after a break are never checked.
        if (Codec.bytesEqual(CertUtils.toCertificateBytes(certificateChain), getEncoded(entry.certificate)))
          matchEntry = entry;
      }
    }

    CertificateInfo cert = new CertificateInfo();

    // Key-only case: the matched entry is not used. The algorithm name comes from key types 1 to
    // 4, and fingerprints are taken over the key blob rather than a certificate.
    if(privateKeyBytes != null && privateKeyBytes.length > 0){
      cert.setEncoded(privateKeyBytes);
      if (keyPair.getKeyType() == 1)
      {
        cert.setKeyAlgorithm("RSA");
      }
      else if (keyPair.getKeyType() == 2)
      {
        cert.setKeyAlgorithm("DSA");
      }
      else if (keyPair.getKeyType() == 3)
      {
        cert.setKeyAlgorithm("ECC");
      }
      else if (keyPair.getKeyType() == 4)
      {
        cert.setKeyAlgorithm("EdDSA");
      }

      byte[] keyBytes = CertUtils.toKeyBlob(privateKeyBytes);
      cert.setMd5Fingerprint( CertUtils.fingerprint("MD5", keyBytes) );
      cert.setSha1Fingerprint( CertUtils.fingerprint("SHA1", keyBytes) );
      cert.setSha256Fingerprint( CertUtils.fingerprint("SHA256", keyBytes) );


      if (keyPair != null) cert.setKey(keyPair.getKeyObject());
      // check the JWK properties for keystores
      if (Tables.containsKey(attributes, "JWK-NotBefore")) cert.setNotBefore((String)Tables.get(attributes, "JWK-NotBefore"));
      if (Tables.containsKey(attributes, "JWK-NotAfter")) cert.setNotAfter((String)Tables.get(attributes, "JWK-NotAfter"));
    } else {
      // In the certificate case an unmatched search is an error, unlike the key-only case.
      if (matchEntry == null)
      {
        throw new CodedException(272, "Cannot find specified certificate.");
      }

      selectedAlias = getSubject(matchEntry.certificate);

      // load the key from the store
      if (storeReader != null)
      {
        // Reselecting the reader by subject replaces keyPair and attributes with those of the
        // chosen entry.
        storeReader.selectAlias(selectedAlias);
        keyPair = CertUtils.toKeyPair(storeReader.getEntry(), this.alias);
        attributes = storeReader.getEntry().attributes;
      }

      byte[] certBytes = getEncoded(matchEntry.certificate);
      cert.setEncoded(certBytes);
      cert.setNotBefore(getNotBefore(matchEntry.certificate));
      cert.setNotAfter(getNotAfter(matchEntry.certificate));

      cert.setExtensions(getExtensions(matchEntry.certificate));
      cert.setIssuer(getIssuer(matchEntry.certificate));
      cert.setIssuerDetailed(getIssuerDetailed(matchEntry.certificate));

      cert.setSubject(matchEntry.subject);
      cert.setKeyAlgorithm(getKeyAlgorithm(matchEntry.certificate));
      cert.setKeySize(getKeySize(matchEntry.certificate));

      cert.setSerialNumber(getSerialNumber(matchEntry.certificate));
      cert.setSignatureAlgorithm(getSignatureAlgorithm(matchEntry.certificate));
      cert.setAlias(selectedAlias);
      cert.setSubjectDetailed(getSubjectDetailed(matchEntry.certificate));

      cert.setMd5Fingerprint( CertUtils.fingerprint("MD5", certBytes) );
      cert.setSha1Fingerprint( CertUtils.fingerprint("SHA1", certBytes) );
      cert.setSha256Fingerprint( CertUtils.fingerprint("SHA256", certBytes) );

      cert.setVersion( getVersion(matchEntry.certificate) );

      cert.setLabel(matchEntry.label);
      cert.setGenerated(matchEntry.generated);
    }

    // In the key-only case this holds the key bytes set above.
    selectedCertBytes = cert.getEncoded();
    return cert;
  }

  protected byte[] getEncoded(CertificateHolder cert)
  {
    return Codec.copy(cert.getEncoded());
  }

  protected String getNotBefore(CertificateHolder cert)
  {
    // The validity time and its encoding type are converted to a local time and formatted as
    // day-month-year plus a 24-hour time.
    return CertUtils.toDate(cert.structure.tbs.validity.notBefore.value, cert.structure.tbs.validity.notBefore.type).toLocalTime().format("dd-MMM-yyyy HH:mm:ss");
  }

  protected String getNotAfter(CertificateHolder cert)
  {
    return CertUtils.toDate(cert.structure.tbs.validity.notAfter.value, cert.structure.tbs.validity.notAfter.type).toLocalTime().format("dd-MMM-yyyy HH:mm:ss");
  }

  protected Vector getExtensions(CertificateHolder cert)
  {
    // With no extensions an empty Vector is returned rather than null.
    if (cert.structure.tbs.extensions.present)
    {
      ExtensionList extensions = new ExtensionList();
      extensions.load(cert.structure.tbs.extensions.value);
      return CertUtils.describeExtensions(extensions);
    }
    return new Vector();
  }

  protected String getIssuer(CertificateHolder cert)
  {
    return CertUtils.formatName(cert.structure.tbs.issuer.name);
  }

  protected String getIssuerDetailed(CertificateHolder cert)
  {
    return CertUtils.formatNameDetailed(cert.structure.tbs.issuer.name, true);
  }

  static protected String getPublicKeyString(CertificateHolder cert)
  {
    return CertUtils.publicKeyToString(cert.structure.tbs.publicKeyInfo);
  }

  protected String getKeyAlgorithm(CertificateHolder cert)
  {
    return CertUtils.getKeyAlgorithm(cert.structure.tbs.publicKeyInfo);
  }

  protected int getKeySize(CertificateHolder cert)
  {
    return CertUtils.getKeySize(cert.structure.tbs.publicKeyInfo);
  }

  /**
   * The serial is formatted as unsigned uppercase hex, left-padded to two digits per encoded byte.
   * For example, bytes 0x00 0x0A give "A", which is padded to "000A", so leading zero bytes
   * survive.
   */
  protected String getSerialNumber(CertificateHolder cert)
  {
    byte[] serialBytes = cert.structure.tbs.serialNumber.bytes;
    String serialStr = new BigInteger(1, serialBytes).toString(16).toUpperCase();
    for (int i=serialStr.length(); i<serialBytes.length*2; i++)
    {
      serialStr = "0" + serialStr;
    }
    return serialStr;
  }

  protected String getSignatureAlgorithm(CertificateHolder cert)
  {
    return CertUtils.getAlgorithmName(cert.structure.signatureAlgorithm.algorithm.id);
  }

  static protected String getSubject(CertificateHolder cert)
  {
    return CertUtils.formatName(cert.structure.tbs.subject.name);
  }

  static protected String getSubjectDetailed(CertificateHolder cert)
  {
    return CertUtils.formatNameDetailed(cert.structure.tbs.subject.name, true);
  }

  /**
   * X.509 stores the version as 0, 1 or 2 for V1 to V3; any other value yields an empty string.
   */
  protected String getVersion(CertificateHolder cert)
  {
    switch (((IntegerValue) cert.structure.tbs.version.value).value)
    {
      case 0:
        return "V1";
      case 1:
        return "V2";
      case 2:
        return "V3";
      default:
        return "";
    }
  }


  @Override
  public PrivateKey getPrivateKey(String password)
  {
    // The password argument is ignored.
    if (keyPair != null)
    {
      return keyPair.getPrivateKey();
    }
    return null;
  }


  @Override
  public PublicKey getPublicKey(String certSubject, byte[] certificateChain)
  {
    // A loaded key pair takes precedence over any certificate entry.
    if (keyPair != null)
    {
      return keyPair.getPublicKey();
    }

    CertificateEntry matchEntry = null;
    for (int i=0; i<certificateEntries.size(); i++)
    {
      CertificateEntry entry = (CertificateEntry)certificateEntries.get(i);
      // Unlike findCertificate, matching here is case-sensitive and "*" keeps the last entry. An
      // exact match overwrites an earlier pick, and a substring counts only while nothing is
      // chosen.
      if (certSubject.equals("*"))
      {
        matchEntry = entry;
      }
      else if (getSubject(entry.certificate).equals(certSubject))
      {
        matchEntry = entry;
      }
      else if (matchEntry == null)
      {
          if (getSubject(entry.certificate).indexOf(certSubject) > -1)
          {
            matchEntry = entry;
          }
      }

      if (Codec.bytesEqual(CertUtils.toCertificateBytes(certificateChain), getEncoded(entry.certificate)))
        matchEntry = entry;
    }

    return toPublicKey(matchEntry.certificate);
  }

  /**
   * A null holder gives a null key.
   */
  protected PublicKey toPublicKey(CertificateHolder cert)
  {
    if (cert == null) return null;
    return CertUtils.toPublicKey(cert.structure.tbs.publicKeyInfo);
  }


  @Override
  public String getPublicKeyPem(String certSubject, byte[] certificateChain)
  {
    // Entry selection follows the same rules as getPublicKey, but here a matched certificate takes
    // precedence over the key pair.
    CertificateEntry matchEntry = null;
    for (int i=0; i<certificateEntries.size(); i++)
    {
      CertificateEntry entry = (CertificateEntry)certificateEntries.get(i);
      if (certSubject.equals("*"))
      {
        matchEntry = entry;
      }
      else if (getSubject(entry.certificate).equals(certSubject))
      {
        matchEntry = entry;
      }
      else if (matchEntry == null)
      {
          if (getSubject(entry.certificate).indexOf(certSubject) > -1)
          {
            matchEntry = entry;
          }
      }

      if (Codec.bytesEqual(CertUtils.toCertificateBytes(certificateChain), getEncoded(entry.certificate)))
        matchEntry = entry;
    }

    byte[] derBytes = EMPTY_BYTES;
    PublicKey publicKey = null;
    String algorithm = "";
    if (matchEntry != null && matchEntry.certificate != null)
    {
      publicKey = toPublicKey(matchEntry.certificate);
      algorithm = getKeyAlgorithm(matchEntry.certificate);
    }
    else if (keyPair != null)
    {
      publicKey = keyPair.getPublicKey();

      if (keyPair.getKeyType() == 1)
      {
        algorithm = "RSA";
      }
      else if (keyPair.getKeyType() == 2)
      {
        algorithm = "DSA";
      }
      else if (keyPair.getKeyType() == 3)
      {
        algorithm = "ECC";
      }
      else if (keyPair.getKeyType() == 4)
      {
        algorithm = "EdDSA";
      }
    }

    // When no key is found, PEM is still produced around empty DER bytes.
    if (publicKey != null)
    {
      derBytes = publicKey.getEncoded();
    }
    return Codec.bytesToString(Codec.toPem(derBytes, "PUBLIC KEY"));
  }


  @Override
  public String getPrivateKeyPem(String password)
  {
    // Any exception while reading the key gives null instead of propagating.
    try
    {
      // With no key pair the result is null. A key pair without a private key gives PEM around
      // empty bytes.
      if (keyPair == null)
        return null;
      PrivateKey j2sePrivKey = keyPair.getPrivateKey();

      byte[] derBytes = EMPTY_BYTES;
      if (j2sePrivKey != null)
      {
        derBytes = j2sePrivKey.getEncoded();
      }
      return Codec.bytesToString(Codec.toPem(derBytes, "PRIVATE KEY"));
    }
    catch (Exception ex)
    {
      return null;
    }
  }


  @Override
  public boolean hasPrivateKey(String password)
  {
    try
    {
      if (keyPair == null)
        return false;
      return keyPair.getPrivateKey() != null;
    }
    catch (Exception ex)
    {
      return false;
    }
  }


  @Override
  public String getKeyDescription(String password)
  {
    return "";
  }

  @Override
  public int getKeyType()
  {
    // Returns 0 when nothing is loaded, -1 when there are only certificates, and otherwise the key
    // pair's own type code.
    if (keyPair == null)
    {
      if (certificateEntries.size() > 0)
      {
        return -1;
      }
      return 0;
    }
    return keyPair.getKeyType();
  }

  @Override
  public EncodedCertificate[] getCertificateChain(String rootCertSubject)
  {
    Vector certChain = new Vector();

    // Find the starting cert with the specified subject
    CertificateHolder cert = null;
    for (int i=0; i<certificateEntries.size(); i++)
    {
      CertificateEntry ce = (CertificateEntry)certificateEntries.get(i);

      // There is no break, so the last entry with an exactly equal subject starts the chain.
      // Without a match, the first entry is used.
      if (ce.subject.equals(rootCertSubject))
        cert = ce.certificate;
    }
    if (cert == null && certificateEntries.size() > 0)
      cert = ((CertificateEntry)certificateEntries.get(0)).certificate;

    if (cert != null)
    {
      certChain.add(new EncodedCertificate(Codec.toPem(getEncoded(cert), "CERTIFICATE")));
      // recursively find its parents
      addIssuers(cert, certChain);
    }

    return CertUtils.toCertificateArray(certChain);
  }

  /**
   * Recursion stops at a self-issued certificate, where subject equals issuer. Among entries whose
   * subject equals the issuer, the first whose signature verifies is appended and becomes the next
   * certificate; a CryptoException skips only that candidate.
   */
  private void addIssuers(CertificateHolder cert, Vector certChain)
  {
    String certSubject = getSubject(cert);
    String certIssuer = getIssuer(cert);

    if (certSubject.equals(certIssuer))
      return;

    // Find the issuing certificate chain
    for (int i=0; i<certificateEntries.size(); i++)
    {
      CertificateEntry ce = (CertificateEntry)certificateEntries.get(i);

      if (certIssuer.equals(getSubject(ce.certificate)))
      {
        EncodedCertificate issuerCertBytes = new EncodedCertificate(Codec.toPem(getEncoded(ce.certificate), "CERTIFICATE"));
        try
        {
          if (CertUtils.isSignedBy(cert.structure, issuerCertBytes))
          {
            certChain.add(issuerCertBytes);
            addIssuers(ce.certificate, certChain);
            break;
          }
        }
        catch (CryptoException e)
        {
          continue;
        }
      }
    }
  }


  @Override
  public void exportCertificates(CertificateCollector certStore)
    throws Exception
{
    // Generated entries are exported too. Every call passes false as the last argument.
    for (int i=0; i<certificateEntries.size(); i++)
    {
      CertificateHolder cert = ((CertificateEntry)certificateEntries.get(i)).certificate;
      certStore.addCertificate(Codec.toPem(getEncoded(cert), "CERTIFICATE"),
          getSubject(cert),
          getIssuer(cert),
          getSerialNumber(cert),
          false);
    }
  }


  @Override
  public Certificate[] getJavaCertificateChain(String certSubject)
  {
    EncodedCertificate[] chain = getCertificateChain(certSubject);

    // Convert the chain to Java certificates
    Certificate[] j2seCerts = new Certificate[chain.length];

    for (int i=0; i<chain.length; i++)
    {
      // Each PEM element of the chain is converted in the same order.
      j2seCerts[i] = CertUtils.toX509Certificate(chain[i].getData());
    }

    return j2seCerts;
  }


  @Override
  public X509Certificate getSelectedCertificate()
  {
    // Returns null until findCertificate has produced a non-empty encoding.
    if (selectedCertBytes != null && selectedCertBytes.length > 0)
    {
      return CertUtils.toX509Certificate(selectedCertBytes);
    }

    return null;
  }

  @Override
  public void setCertificate(X509Certificate cert)
  {
    // Always throws, with code 702.
    throw new CodedException(702, "Functionality not available");
  }
}
