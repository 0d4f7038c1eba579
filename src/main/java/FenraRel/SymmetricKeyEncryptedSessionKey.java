package FenraRel;

/**
 * Symmetric-key encrypted session key packet (tag 3). Version 4 keeps an optional session key
 * encrypted with a zero IV; versions 5 and 6 keep an AEAD-sealed key with its nonce and tag.
 */
public class SymmetricKeyEncryptedSessionKey extends Packet
{
	/* Mark : Storages. */
	private int version;
	private byte symmetricAlgorithm;
	private byte aeadAlgorithm;

	/* Mark : Values. */
	private S2k s2k = new S2k();
	private PacketBuffer encryptedSessionKey = new PacketBuffer();
	private PacketBuffer aeadTag = new PacketBuffer();
	private PacketBuffer aeadNonce = new PacketBuffer();

	/**
	 * Defaults give a version 4 packet with no AEAD algorithm.
	 */
	public SymmetricKeyEncryptedSessionKey()
	{
		this.setTag(3);
		this.version = 4;
		this.symmetricAlgorithm = 3;
		this.aeadAlgorithm = 0;
	}

	public int getVersion()
	{
		this.ensureParsed();
		return this.version;
	}

	/**
	 * Setters call markModified only on a real change, so an unchanged value does not force the
	 * body to be rewritten.
	 */
	public void setVersion(int value)
	{
		if (this.version != value)
		{
			this.version = value;
			this.markModified();
		}
	}

	public byte getSymmetricAlgorithm()
	{
		this.ensureParsed();
		return this.symmetricAlgorithm;
	}

	public void setSymmetricAlgorithm(byte value)
	{
		if (this.symmetricAlgorithm != value)
		{
			this.symmetricAlgorithm = value;
			this.markModified();
		}
	}

	public S2k getS2k()
	{
		this.ensureParsed();
		return this.s2k;
	}

	public byte[] getEncryptedSessionKey()
	{
		this.ensureParsed();
		return this.encryptedSessionKey.getBytes();
	}

	public int getEncryptedSessionKeyLength()
	{
		this.ensureParsed();
		return this.encryptedSessionKey.size();
	}

	public int getAeadAlgorithm()
	{
		this.ensureParsed();
		return this.aeadAlgorithm;
	}

	/**
	 * Any nonzero AEAD algorithm forces version 6, because only the version 5/6 layout carries the
	 * AEAD fields.
	 */
	public void setAeadAlgorithm(byte value)
	{
		if (this.aeadAlgorithm != value)
		{
			this.aeadAlgorithm = value;
			if (this.aeadAlgorithm != 0)
			{
				this.version = 6;
			}
			this.markModified();
		}
	}

	/**
	 * Derives the key from the passphrase through S2K into key, then replaces it with the
	 * unwrapped session key if one is stored. On a version 6 packet with no stored key, it seals
	 * the derived key instead. Every failure is rethrown as PacketException 130.
	 */
	public void decryptSessionKey(String passphrase, DataBuffer key) throws PacketException
	{
		try
		{
			/* Mark : Decrypt session key */
			this.getS2k().decryptSessionKey(key, passphrase, CryptoUtils.getKeySize(this.symmetricAlgorithm));

			if ((this.getEncryptedSessionKey() != null) && (this.getEncryptedSessionKeyLength() > 0))
			{
				// In version 4 the decrypted plaintext starts with one algorithm byte followed by
				// the session key, so the packet's algorithm is overwritten by that first byte.
				if (this.version == 4)
				{
					/*
					 * Mark : version 4, decrypt algorithm and session key. 算法和会话密钥都被加密。
					 */

					// Create ZERO IV list.
					byte[] iv = new byte[CryptoUtils.getBlockSize(this.symmetricAlgorithm) / 8];

					// Create cipher and decrypt.
					byte[] buffer = CryptoUtils.createCipher(this.symmetricAlgorithm, key.getBytes(), iv, true, 4, 1).decrypt(this.getEncryptedSessionKey(), 0, this.getEncryptedSessionKeyLength(), true);
					this.symmetricAlgorithm = buffer[0];
					key.setBytes(Bytes.copyRange(buffer, 1, buffer.length - 1));
				}
				else if (this.version == 6)
				{
					/* Mark : v6 - AEAD 认证加密. */

					// hkdfInfo : 4 Bytes.
					byte[] info = this.buildAeadHeader();
					byte[] keyData = CryptoUtils.deriveKey(3,
							info, Algorithms.SHA256, key.getBytes(), CryptoUtils.getKeySize(this.symmetricAlgorithm) / 8);

					// Mark : Create AEAD cipher.
					AeadCipher cipher = CryptoUtils.createAeadCipher(this.symmetricAlgorithm, this.aeadAlgorithm, keyData, this.aeadNonce.getBytes(), info, CryptoUtils.getAeadTagSize(this.aeadAlgorithm), true);

					// key is reset only after the derived key has been read out, because it is
					// then reused for the result.
					key.reset();

					// The ciphertext and the tag are joined into one buffer before being passed to
					// the cipher.
					DataBuffer buffer = new DataBuffer();
					buffer.append(this.getEncryptedSessionKey(), this.getEncryptedSessionKeyLength());
					buffer.append(this.aeadTag.getBytes(), this.aeadTag.size());

					key.setBytes(cipher.encrypt(buffer.getBytes(), 0, buffer.size(), true));
				}
				else
				{
					throw new PacketException(108, "Unsupport version of Session key Packet.");
				}
			}
			// No stored session key on a v6 packet: seal the S2K-derived key under a fresh nonce.
			else if ((this.aeadAlgorithm != 0) && (this.version == 6))
			{
				/*
				 * Mark : encrypting new key
				 */

				int aeadTagSize = CryptoUtils.getAeadTagSize(this.aeadAlgorithm);
				int aeadNonceSize = CryptoUtils.getAeadNonceSize(this.aeadAlgorithm);

				CryptoUtils.generateRandom(this.aeadNonce, aeadNonceSize);

				// hkdfInfo : 4 Bytes.
				byte[] info = this.buildAeadHeader();
				byte[] keyData = CryptoUtils.deriveKey(3,
						info, Algorithms.SHA256, key.getBytes(), CryptoUtils.getKeySize(this.symmetricAlgorithm) / 8);

				// Mark : Create AEAD cipher.
				AeadCipher cipher = CryptoUtils.createAeadCipher(this.symmetricAlgorithm, this.aeadAlgorithm, keyData, this.aeadNonce.getBytes(), info, aeadTagSize, false);

				byte[] buffer = cipher.decryptAead(key.getBytes(), 0, key.size(), true);
				// The last aeadTagSize bytes of the output are the tag, and everything before them
				// is the encrypted key.
				this.encryptedSessionKey.setBytes(Bytes.copyRange(buffer, 0, buffer.length - aeadTagSize));
				this.aeadTag.setBytes(Bytes.copyRange(buffer, buffer.length - aeadTagSize, aeadTagSize));

				this.markModified();
			}
		}
		catch (Exception e)
		{
			throw new PacketException(e, 130, CryptoUtils.getErrorMessage(130));
		}
	}

	/**
	 * Version 4 body: version, algorithm, S2K, then the optional key to the end of the body. Any
	 * version other than 4 gets the counted AEAD layout.
	 */
	@Override
	protected void writeBody(PacketBuffer buffer) throws PacketException
	{
		if (this.version == 4)
		{
			// Mark : Packet version number;
			this.writeNumber(buffer, this.version, 1);

			// Mark : Algorithm number;
			this.writeNumber(buffer, this.symmetricAlgorithm & 0xFF, 1);

			// Mark : S2K specifier;
			this.writeS2k(buffer, this.s2k);

			/******************************************************************
			 * A String-to-Key (S2K) specifier, as described above. This is used
			 * to convert the passphrase to the key for the symmetric cipher.
			 * This is a variable-length field.
			 *******************************************************************/
			/******************************************************************
			 * Encrypted session key, as described above. This is an optional
			 * variable-length field.
			 *******************************************************************/
			if (this.encryptedSessionKey.size() >= 0)
			{
				buffer.append(this.encryptedSessionKey.getBytes(), this.encryptedSessionKey.size());
			}
		}
		else
		{
			// Mark : Packet version number;
			this.writeNumber(buffer, this.version, 1);

			// The S2K is written to its own buffer first, because its length must be written
			// before it.
			PacketBuffer s2kbuffer = new PacketBuffer();
			this.writeS2k(s2kbuffer, this.s2k);
			int s2kLength = s2kbuffer.size();

			// Mark : Length of the following fields.
			this.writeNumber(buffer, 3 + s2kLength + this.aeadNonce.size(), 1);
			// Mark : Algorithm number;
			this.writeNumber(buffer, this.symmetricAlgorithm, 1);
			// Mark : AEAD Algorithm number;
			this.writeNumber(buffer, this.aeadAlgorithm, 1);
			// Length of S2K;
			this.writeNumber(buffer, s2kLength, 1);

			// Mark : S2K specifier;
			buffer.append(s2kbuffer.getBytes(), s2kbuffer.size());

			// Mark : AEAD Nonce;
			buffer.append(this.aeadNonce.getBytes(), this.aeadNonce.size());

			// Mark : AEAD encrypted session Key and tag;
			buffer.append(this.encryptedSessionKey.getBytes(), this.encryptedSessionKey.size());
			buffer.append(this.aeadTag.getBytes(), this.aeadTag.size());
		}
	}

	@Override
	protected void readBody() throws PacketException
	{
		// Mark : Packet version number;
		this.version = this.readNumber(1);

		if (this.version == 4)
		{
			// Mark : Algorithm number;
			this.symmetricAlgorithm = (byte) this.readNumber(1);

			// Mark : S2K specifier;
			this.readS2k(this.s2k);

			// Mark : session Key, if exist.
			this.encryptedSessionKey.reset();
			// A length of -1 reads the rest of the body, so an empty remainder means there is no
			// encrypted key.
			this.readBytes(this.encryptedSessionKey, -1);
		}
		else if ((this.version == 5) || (this.version == 6))
		{
			// Mark : Length of the following fields.
			int length = this.readNumber(1);

			// Mark : Algorithm number;
			this.symmetricAlgorithm = (byte) this.readNumber(1);

			// Mark : AEAD Algorithm number;
			this.aeadAlgorithm = (byte) this.readNumber(1);

			// Only AEAD ids 2 and 3 are accepted. Any other id is rejected before the rest of the
			// body is read.
			if ((this.aeadAlgorithm != 2) && (this.aeadAlgorithm != 3))
			{
				String error = "Do not support AEAD Algorithm ID " + this.aeadAlgorithm;
				throw new PacketException(108, error);
			}

			// Mark : Length of S2K;
			int s2kLength = this.readNumber(1);

			// Mark : S2K specifier;
			this.readS2k(this.s2k);

			// Mark : AEAD Nonce;
			// Length - Algorithm - AEAD algorithm - S2kLength - S2K specifier.
			int aeadNonceLength = length - 3 - s2kLength;
			this.aeadNonce.reset();
			this.readBytes(this.aeadNonce, aeadNonceLength);

			// Mark : AEAD encrypted session Key and tag;
			PacketBuffer buffer = new PacketBuffer();
			this.readBytes(buffer, -1);

			// The trailing tagLength bytes are the tag, and the bytes before them are the
			// encrypted key.
			int tagLength = CryptoUtils.getAeadTagSize(this.aeadAlgorithm);
			// encryptedSessionKey / aeadTag.
			int encryptedSKLength = buffer.size() - tagLength;
			this.encryptedSessionKey.assign(buffer.getBytes(), encryptedSKLength);
			this.aeadTag.setBytes(buffer.take(encryptedSKLength));
		}
		else
		{
			PacketBuffer buffer = new PacketBuffer();
			buffer.appendText("Do not support version ");
			buffer.append(this.version);
			buffer.append(" symmetric key encrypted session key packet.");
			throw new PacketException(108, buffer.toString());
		}
	}

	/**
	 * Header bytes: 0xC0 ORed with the packet tag, then version, cipher and AEAD algorithm. For
	 * tag 3 the first byte is 0xC3.
	 */
	private byte[] buildAeadHeader()
	{
		byte[] header = new byte[4];
		header[0] = (byte) (0xC0 | this.getTag());
		header[1] = (byte) this.version;
		header[2] = this.symmetricAlgorithm;
		header[3] = this.aeadAlgorithm;
		return header;
	}

	@Override
	public String toString()
	{
		// The base call fills this.output, and the fields below are appended after it.
		super.toString();

		int version = this.getVersion();
		this.output.append("\r\n\tVersion: ");
		this.output.append(version);
		this.output.append("\r\n\tSymmetric Algorithm: ");
		this.output.append(CryptoUtils.getSymmetricAlgorithmName(this.getSymmetricAlgorithm()));
		this.output.append("\r\n\tS2K: ");
		this.output.append(this.s2k.toString());

		this.output.append("\r\n\tEncrypted Session Key: ");
		CryptoUtils.writeHex(this.getEncryptedSessionKey(), this.getEncryptedSessionKeyLength(), this.output);

		// The AEAD fields are printed only for versions above 4.
		if (version > 4)
		{
			this.output.append("\r\n\tAEAD algorithm: ");
			this.output.append(CryptoUtils.getAeadAlgorithmName(this.getAeadAlgorithm()));

			this.output.append("\r\n\tAEAD Nonce: ");
			CryptoUtils.writeHex(this.aeadNonce.getBytes(), this.aeadNonce.size(), this.output);
			this.output.append("\r\n\tAEAD Tag: ");
			CryptoUtils.writeHex(this.aeadTag.getBytes(), this.aeadTag.size(), this.output);
		}
		return this.output.toString();
	}
}
