/*
 * Carries a generated pair's two encoded keys. The getters return the very arrays given to the
 * constructor, uncopied, so later changes show through.
 */
package org.elvelia.security;

/**
 * Holds the encoded private and public keys of an asymmetric key pair.
 */
public class KeysHolder
{
	private byte[] privateKey;

	private byte[] publicKey;

	public KeysHolder (byte[] privateKey, byte[] publicKey)
	{
		this.privateKey = privateKey;
		this.publicKey = publicKey;
	}

	public byte[] getPrivateKey ()
	{
		return privateKey;
	}

	public byte[] getPublicKey ()
	{
		return publicKey;
	}

}
