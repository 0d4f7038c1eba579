/*
 * Pairs an EC key share with a KEM key share and exposes them as one hybrid share. setGroup must
 * run first: it sets the curve and KEM parameter set, and setPublicKey, getPublicKey and
 * getPrivateKey all read group to decide part sizes and order. For group 0x11EC the KEM part comes
 * first; for the other groups the EC part comes first.
 */
package FenraRel;

import java.math.BigInteger;

class HybridKemKeyPair extends KeyShare
{
	EcKeyShare ecKey;		//p256r1 | p521r1 | x25519
	KemKeyShare kemKey;		//Kyber768/1024

	public HybridKemKeyPair()
	{
		super();
		ecKey = new EcKeyShare();
		kemKey = new KemKeyShare();
	}

	/**
	 * This setter and the two below are empty here; key material is set only through setPublicKey
	 * and the two component shares.
	 */
	@Override
	public void setPrivateValue(BigInteger d) {};

	@Override
	public void setPublicValue(BigInteger y) {};

	@Override
	public void computePublicValue() {};

	@Override
	public byte[] getPublicKey() {
		ByteBuilder key = new ByteBuilder();
		// Ordering has to match setPublicKey, which splits the input the same way.
		if(this.group == 0x11EC){
			key.append(kemKey.getPublicKey());
			key.append(ecKey.getPublicKey());
		}
		else{
			key.append(ecKey.getPublicKey());
			key.append(kemKey.getPublicKey());
		}
		return key.toByteArray();
	}
	@Override
	public byte[] getEncodedPublicKey()
	{
		return getPublicKey();
	}

	@Override
	public void setPublicKey(byte[] inKey)
	{
		int idx = 0;
		int ecPublicKeyLen = 0;
		int kemPublicKeyLen = 0;
		if(group==0x11EC)	//x25519 + kyber
		{
			ecPublicKeyLen = 32;
			// The KEM part is 1088 bytes when kemKey holds a ciphertext and 1184 otherwise; so
			// group 0x11EB without a ciphertext needs 65 + 1184 = 1249 bytes.
			kemPublicKeyLen = kemKey.hasCiphertext() ? 1088 : 1184;
		}
		else if(group == 0x11EB)	//p256 + kyber
		{
			ecPublicKeyLen = 65;
			kemPublicKeyLen = kemKey.hasCiphertext() ? 1088 : 1184;
		}
		else if(group == 0x11ED)	//p521 + kyber
		{
			ecPublicKeyLen = 97;
			kemPublicKeyLen = kemKey.hasCiphertext() ? 1568 : 1568;
		}

		// For a group other than the three listed, both lengths stay 0, so only an empty array
		// passes this check.
		int requiredKeySize = ecPublicKeyLen + kemPublicKeyLen;
		if(inKey.length != requiredKeySize){
			throw new ProcessingException("Invalid share size.");
		}

		byte[] ecPublicKey = new byte[ecPublicKeyLen];
		byte[] kemPublicKey = new byte[kemPublicKeyLen];

		//split the share into its kem and ec parts
		if(group == 0x11EC){	//x25519 + kyber768: kem part comes first
			System.arraycopy(inKey, idx, kemPublicKey, 0, kemPublicKeyLen); idx += kemPublicKeyLen;
			System.arraycopy(inKey, idx, ecPublicKey, 0, ecPublicKeyLen);
		}
		else{
			System.arraycopy(inKey, idx, ecPublicKey, 0, ecPublicKeyLen); idx += ecPublicKeyLen;
			System.arraycopy(inKey, idx, kemPublicKey, 0, kemPublicKeyLen);
		}

		ecKey.setPublicKey(ecPublicKey);			//x25519 | p256 | p521
		kemKey.setPublicKey(kemPublicKey); //kyber
	}

	@Override
	public byte[] getPrivateKey()
	{
		ByteBuilder key = new ByteBuilder();
		if(this.group == 0x11EC){
			key.append(kemKey.getPrivateKey());		//kem first
			key.append(ecKey.getPrivateKey());	//ecPrivKey
		}
		else{
			key.append(ecKey.getPrivateKey());	//ecPrivKey
			key.append(kemKey.getPrivateKey());		//kem
		}
		return key.toByteArray();
	}

	@Override
	public byte[] getEncodedPrivateKey() {
		return getPrivateKey();
	}

	public void setGroup(int g)
	{
		if(g == 0x11EC)
		{
			ecKey.setCurve(5);		//x25519
			kemKey.setParameterSet(768);	//kyber768
		}
		else if(g == 0x11EB)
		{
			ecKey.setCurve(0);		//p256
			kemKey.setParameterSet(768);	//kyber768
		}
		else if(g == 0x11ED)
		{
			ecKey.setCurve(1);		//p521
			kemKey.setParameterSet(1024);	//kyber1024
		}
		else
		{
			throw new ProcessingException("Unknown hybrid group id.");
		}
		// Stored only after a known id is matched; an unknown id throws before any component is
		// changed.
		this.group = g;
	}

	public void generateKeys() throws KeyGenerationException
	{
		ecKey.generateKeys();
		kemKey.generateKeys();
	}

	/**
	 * Generates only the EC part and leaves the KEM share as it was.
	 */
	public void generateEcKey() throws KeyGenerationException
	{
		ecKey.generateKeys();
	}
}
