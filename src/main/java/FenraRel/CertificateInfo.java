package FenraRel;

/**
 * Names a certificate and key in a certificate store: the store type, the store (a file path or
 * the store's text, by type), its password and the subject of the entry ("*" for the first).
 */
class CertificateInfo
{
	private final int storeType;
	private final String store;
	private final String password;
	private final String subject;

	/**
	 * config holds options for the security library (e.g. "UseInternalSecurityAPI=true"); the JDK
	 * is the only one here, so none applies.
	 */
	public CertificateInfo(int storeType, String store, String password, String subject, String config)
	{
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
}
