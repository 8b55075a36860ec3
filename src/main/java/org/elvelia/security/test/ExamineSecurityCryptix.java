/*
 * Runs a password-protected key workflow end to end against the CryptixCrypto provider. The static
 * block registers the provider, hashes a fixed password with SHA, makes an RSA pair and a 448-bit
 * Blowfish key, Blowfish-encrypts that key and the private key under the raw password bytes, and
 * stores the results base64-encoded in static fields. main re-hashes the password, decrypts the
 * stored keys, Blowfish-encrypts a sample string and gzips the ciphertext, then signs it with the
 * private key and verifies it with the public key. The helpers print any exception and return null
 * instead of throwing.
 */
package org.elvelia.security.test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

import org.elvelia.security.KeysHolder;
import org.elvelia.security.ccjce.ccjavax.crypto.Cipher;
import org.elvelia.security.ccjce.ccjavax.crypto.CipherInputStream;
import org.elvelia.security.ccjce.ccjavax.crypto.CipherOutputStream;
import org.elvelia.security.ccjce.ccjavax.crypto.KeyGenerator;
import org.elvelia.security.ccjce.ccjavax.crypto.spec.SecretKeySpec;
import org.elvelia.security.ccjce.cryptix.jce.provider.CryptixCrypto;
import org.elvelia.security.ccjce.cryptix.jce.provider.key.RawSecretKey;
import org.elvelia.security.ccjce.cryptix.jce.provider.rsa.RSAPrivateCrtKeyCryptix;
import org.elvelia.security.ccjce.cryptix.jce.provider.rsa.RSAPublicKeyCryptix;

public class ExamineSecurityCryptix
{

	/**
	 * Sample payload; its bytes are what main encrypts, compresses and signs.
	 */
	static String data = "[bash alex:/System/Library/Frameworks/JavaVM.framework/Home/lib/security]";
    static String user_password = "userpswr";
	/**
	 * Set once by the static block and only read by main; the base64 fields hold MIME text that
	 * main decodes before use.
	 */
	static byte[] hash_user_password = null;
	static byte[] base64_user_encrypted_blowfish_key = null;
	static byte[] base64_user_encrypted_private_key = null;
	static byte[] base64_user_public_key = null;
	static byte[] base64_user_blowfish_key = null;

    /**
     * Runs before main; the provider must be added before any getInstance(..., "CryptixCrypto")
     * call below, or each helper fails and returns null.
     */
    static
    {
		Security.addProvider(new CryptixCrypto());
		// Reference hash that main compares a freshly computed hash against.
		hash_user_password = getSHAHashCryptix(user_password.getBytes());
		// A null result here makes the next line throw during class initialization, so main never
		// runs.
		KeysHolder keys = generateRSAKeysCryptix();
		byte[] user_private_key = keys.getPrivateKey();
		byte[] user_public_key = keys.getPublicKey();
		byte[] user_blowfish_key = generateBlowfishKeyCryptix();
		// The password bytes themselves are the Blowfish key; "userpswr" gives 8 bytes, a 64-bit
		// key, and decryption in main must use the same bytes.
		base64_user_encrypted_blowfish_key = base64Encrypt(blowfishEncryptCryptix(user_blowfish_key, user_password.getBytes()));
		base64_user_encrypted_private_key = base64Encrypt(blowfishEncryptCryptix(user_private_key, user_password.getBytes()));
		base64_user_public_key = base64Encrypt(user_public_key);
		// Kept unencrypted only so main can compare it with the copy recovered by decryption.
		base64_user_blowfish_key = base64Encrypt(user_blowfish_key);
	}

    public static void main(String[] args)
    {

		byte[] rijndaelKey = null;
		try{                       
			KeyGenerator kg = KeyGenerator.getInstance("Rijndael", "CryptixCrypto");
			kg.init(256, new SecureRandom());
			rijndaelKey = kg.generateKey().getEncoded();                       

		}
		catch(Exception e)
		{
			System.out.println("generateBlowfishKeyCryptix Exception "+e);
			e.printStackTrace();
		}
	
		byte[] user_password_bytes = user_password.getBytes();
        // The entered password equals the stored one, so the check below passes whenever hashing
        // succeeds.
        String enterPassword = user_password;
		byte[] hash = getSHAHashCryptix(enterPassword.getBytes());

		if(!isHashesEqual(hash, hash_user_password))
		{
			System.out.println("Authentication is failed");
			// Ends the JVM with status 0, so nothing after this runs on failure.
			System.exit(0);
		}

		//decrypt the stored keys with the password
		byte[] user_decrypted_blowfish_key = blowfishDecryptCryptix(base64Decrypt(base64_user_encrypted_blowfish_key), user_password_bytes);
		// Recovers the encoded private key bytes that are parsed into a key object at the signing
		// step.
		byte[] user_decrypted_private_key = blowfishDecryptCryptix(base64Decrypt(base64_user_encrypted_private_key), user_password_bytes);
		if(isHashesEqual(base64Decrypt(base64_user_blowfish_key), user_decrypted_blowfish_key))
		System.out.println("blowfish keys are equal");

		try {

			//create cipher stream
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Stream chain is cos, then cipher, then zos, then baos: data is encrypted first and
			// the ciphertext is compressed.
			GZIPOutputStream zos = new GZIPOutputStream(baos);
			ByteArrayInputStream bais = new ByteArrayInputStream(data.getBytes());

			RawSecretKey sks = new RawSecretKey( "Blowfish", user_decrypted_blowfish_key);

			Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS#5", "CryptixCrypto");
			cipher.init(Cipher.ENCRYPT_MODE, sks);

			CipherOutputStream cos = new CipherOutputStream(zos, cipher);
			byte[] buffer = new byte[4096];
			int rl;
			while ((rl = bais.read(buffer, 0, buffer.length)) > 0) cos.write(buffer, 0, rl);
			// Closing cos emits the final padded cipher block and closes the GZIP stream, which
			// writes its trailer; baos is incomplete before this.
			cos.close();
			//extract all data into byte[]
			byte[] logDataEncrypted = baos.toByteArray();
			System.out.println("logDataEncrypted "+logDataEncrypted.length);
			//create signature of the data
			Signature sgn = Signature.getInstance("MD5/RSA/PKCS#1", "CryptixCrypto");
			ByteArrayInputStream bis = new ByteArrayInputStream(user_decrypted_private_key);
			// Rebuilds the private key from the encoded bytes decrypted above, not from the
			// in-memory KeyPair.
			PrivateKey cryptprkey = new RSAPrivateCrtKeyCryptix(bis);
			sgn.initSign(cryptprkey);
			sgn.update(logDataEncrypted);
			byte[] logDataSignature = sgn.sign();
			//check the signature
			Signature vsgn = Signature.getInstance("MD5/RSA/PKCS#1", "CryptixCrypto");
			// The public key comes from the unencrypted base64 field, so verification does not
			// depend on the password.
			bis = new ByteArrayInputStream(base64Decrypt(base64_user_public_key));
			PublicKey cryptpubkey = new RSAPublicKeyCryptix(bis);
			vsgn.initVerify(cryptpubkey);
			vsgn.update(logDataEncrypted);
			// Prints true only when the signed bytes are unchanged and the key pair matches.
			System.out.println("Cryptix VERIFY <<<<"+vsgn.verify(logDataSignature)+">>>>");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("Alex 1 Exception "+e);
		}
	}
    /**
     * Byte-by-byte equality: two references to the same array, including two nulls, are equal; one
     * null or a length mismatch is unequal; otherwise it returns false at the first differing
     * index, e.g. {1,2} vs {1,3} fails at i = 1.
     */
    public static boolean isHashesEqual(byte[] h1, byte[] h2)
    {
        if(h1 == h2) return true;
        if(h1 == null || h2 == null) return false;
        if(h1.length != h2.length) return false;
        for(int i = 0; i < h1.length; i++)
        {
			if(h1[i] != h2[i]) return false;
        }
        return true;
    }

    /**
     * Returns the encoded private and public keys of a 2048-bit pair, or null on any failure.
     */
    public static KeysHolder generateRSAKeysCryptix()
    {

        try
        {

			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "CryptixCrypto");
            kpg.initialize(2048);
            KeyPair keys = kpg.generateKeyPair();
			// Private key goes first and public second; the static block reads them back through
			// getPrivateKey and getPublicKey.
			return new KeysHolder(keys.getPrivate().getEncoded(), keys.getPublic().getEncoded());
        }
        catch(Exception e)
        {
			System.out.println("generateRSAKeysCryptix Exception "+e);
			e.printStackTrace();
			return null;
        }
    }

    /**
     * Digests the whole input in one update; on failure it prints the exception without a stack
     * trace and returns null.
     */
    public static byte[] getSHAHashCryptix(byte[] data)
    {
        try
        {
            MessageDigest mdSHA = MessageDigest.getInstance("SHA", "CryptixCrypto");
            mdSHA.update(data);
            return mdSHA.digest();
        }
        catch(Exception e)
        {
			System.out.println("getSHAHash Exception "+e);
        }
		return null;

    }

	/**
	 * Returns the encoded key, 448 bits = 56 bytes, or null after printing the exception.
	 */
	public static byte[] generateBlowfishKeyCryptix()
	{
		byte[] retValue = null;
		try{                       
			KeyGenerator kg = KeyGenerator.getInstance("Blowfish", "CryptixCrypto");
			kg.init(448, new SecureRandom());
			retValue = kg.generateKey().getEncoded();                       

		}
		catch(Exception e)
		{
			System.out.println("generateBlowfishKeyCryptix Exception "+e);
			e.printStackTrace();
		}
		return retValue;
	}

	/**
	 * PKCS#5 padding always adds 1 to 8 bytes up to a multiple of the 8-byte block, so the 56-byte
	 * Blowfish key becomes 64 bytes of ciphertext.
	 */
	public static byte[] blowfishEncryptCryptix(byte[] data, byte[] key)
	{
		byte[] retValue = null;
		try{

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS#5", "CryptixCrypto");
			SecretKeySpec sks = new SecretKeySpec( key, "Blowfish");
			cipher.init(Cipher.ENCRYPT_MODE, sks);
			CipherOutputStream cos = new CipherOutputStream(baos, cipher);

			cos.write(data, 0, data.length);
			// close() is what emits the last padded block; reading baos before it would lose data.
			cos.close();
			retValue = baos.toByteArray();

		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("blowfishEncryptCryptix Exception "+e);
		}
		return retValue;
	}

	/**
	 * Reverses blowfishEncryptCryptix with the same key bytes, reading until the stream returns
	 * -1; any exception, including a null input array, yields null.
	 */
	public static byte[] blowfishDecryptCryptix(byte[] data, byte[] key)
	{
		byte[] retValue = null;
		try{

			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			SecretKeySpec sks = new SecretKeySpec(key, "Blowfish");
			Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS#5", "CryptixCrypto");
			cipher.init(Cipher.DECRYPT_MODE, sks);
			CipherInputStream cis = new CipherInputStream(bais, cipher);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int rl;
			while ((rl = cis.read(buffer, 0, buffer.length)) > 0) baos.write(buffer, 0, rl);

			baos.close();
			retValue = baos.toByteArray();


		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("blowfishDecryptCryptix Exception "+e);
		}
		return retValue;
	}

    /**
     * Only base64-encodes, with nothing enciphered. The MIME encoder splits the text into lines, which
     * the MIME decoder in base64Decrypt accepts.
     */
    public static byte[] base64Encrypt(byte[] data)
    {
		byte[] retValue = null;
		try
		{
			Base64.Encoder encoder = Base64.getMimeEncoder();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(encoder.encode(data));
			baos.flush();
			baos.close();
			retValue = baos.toByteArray();
		}
		catch(Exception e)
		{
			retValue = null;
			System.out.println("base64Encrypt Exception "+e);
		}
		return retValue;
    }

    public static byte[] base64Decrypt(byte[] base64)
    {
		byte[] retValue = null;
		try
		{
			Base64.Decoder decoder = Base64.getMimeDecoder();
			ByteArrayInputStream bais = new ByteArrayInputStream(base64);
			// The MIME decoder skips line separators added by base64Encrypt; a null input fails in
			// the stream constructor and yields null.
			retValue = decoder.wrap(bais).readAllBytes();
		}
		catch(Exception e)
		{
			retValue = null;
			System.out.println("base64Decrypt Exception "+e);
		}
		return retValue;
    }
}
