package FenraRel;

/**
 * Names a certificate and key in a certificate store: the store type, the store (a file path or
 * the store's text, by type), its password and the subject of the entry ("*" for the first).
 */
class CertificateInfo
{
	/**
	 * Only the store-naming constructor gives these values; the no-argument form leaves them 0 or
	 * null.
	 */
	private final int storeType;
	private final String store;
	private final String password;
	private String subject;

	/**
	 * config holds options for the security library (e.g. "UseInternalSecurityAPI=true"); the JDK
	 * is the only one here, so none applies.
	 */
	public CertificateInfo(int storeType, String store, String password, String subject, String config)
	{
		// config is accepted but not kept.
		this.storeType = storeType;
		this.store = store;
		this.password = password;
		this.subject = subject;
	}

	public int getStoreType()
	{
		return storeType;
	}

	public String getStore()
	{
		return store;
	}

	public String getPassword()
	{
		return password;
	}

	public String getSubject()
	{
		return subject;
	}

	/** A certificate (or key) a store found; the setters describe it. */
	public CertificateInfo()
	{
		// Every naming field starts null and the store type 0; only subject can change later.
		this(0, null, null, null, null);
	}

	private byte[] encoded;
	/**
	 * Hashtable rejects null values, so each setter needs a non-null argument; the boxed int and
	 * boolean always are.
	 */
	private final java.util.Hashtable<String, Object> details = new java.util.Hashtable<String, Object>();

	public byte[] getEncoded() { return encoded; }
	public void setEncoded(byte[] encoded) { this.encoded = encoded; }
	public void setSubject(String subject) { this.subject = subject; }
	/** The lower-case hex SHA-1 of the encoding (set by the store). */
	public String getSha1Fingerprint() { return (String) details.get("sha1"); }
	/**
	 * Stored under "sha1", the key getSha1Fingerprint reads, which returns null until this is set;
	 * the other details have no getter here.
	 */
	public void setSha1Fingerprint(String value) { details.put("sha1", value); }
	public void setMd5Fingerprint(String value) { details.put("md5", value); }
	public void setSha256Fingerprint(String value) { details.put("sha256", value); }
	public void setKeyAlgorithm(String value) { details.put("keyalgorithm", value); }
	public void setKey(Object value) { details.put("key", value); }
	public void setNotBefore(String value) { details.put("notbefore", value); }
	public void setNotAfter(String value) { details.put("notafter", value); }
	public void setExtensions(java.util.Vector value) { details.put("extensions", value); }
	public void setIssuer(String value) { details.put("issuer", value); }
	public void setIssuerDetailed(String value) { details.put("issuerdetailed", value); }
	public void setKeySize(int value) { details.put("keysize", Integer.valueOf(value)); }
	public void setSerialNumber(String value) { details.put("serialnumber", value); }
	public void setSignatureAlgorithm(String value) { details.put("signaturealgorithm", value); }
	public void setAlias(String value) { details.put("alias", value); }
	public void setSubjectDetailed(String value) { details.put("subjectdetailed", value); }
	public void setVersion(String value) { details.put("version", value); }
	public void setLabel(String value) { details.put("label", value); }
	public void setGenerated(boolean value) { details.put("generated", Boolean.valueOf(value)); }
}
