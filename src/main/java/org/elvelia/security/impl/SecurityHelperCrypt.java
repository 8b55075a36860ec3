/*
 * Implements the SecurityHelper operations on the CryptixCrypto provider: Blowfish key generation
 * and Blowfish/ECB/PKCS#5 stream wrappers, SHA and MD5 digests, 2048-bit RSA key pairs, and
 * MD5/RSA/PKCS#1 signing and verification. RSA keys enter and leave the class only as byte arrays.
 * generateKeys encodes them with storeAsymmetricKey, and the sign and verify methods decode them
 * with restoreAsymmetricKey, so the two must agree on the byte layout. Every public method first
 * checks its algorithm names case-insensitively and rejects null or unsupported ones with
 * NoSuchAlgorithmException. Most other failures come back wrapped in RuntimeException.
 */
package org.elvelia.security.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;

import org.elvelia.security.KeysHolder;
import org.elvelia.security.SecurityHelper;
import org.elvelia.security.ccjce.ccjava.security.interfaces.RSAPrivateCrtKey;
import org.elvelia.security.ccjce.ccjava.security.interfaces.RSAPublicKey;
import org.elvelia.security.ccjce.ccjavax.crypto.Cipher;
import org.elvelia.security.ccjce.ccjavax.crypto.CipherInputStream;
import org.elvelia.security.ccjce.ccjavax.crypto.CipherOutputStream;
import org.elvelia.security.ccjce.ccjavax.crypto.KeyGenerator;
import org.elvelia.security.ccjce.cryptix.jce.provider.CryptixCrypto;
import org.elvelia.security.ccjce.cryptix.jce.provider.key.RawSecretKey;
import org.elvelia.security.ccjce.cryptix.jce.provider.rsa.RSAPrivateCrtKeyCryptix;
import org.elvelia.security.ccjce.cryptix.jce.provider.rsa.RSAPublicKeyImpl;

public class SecurityHelperCrypt
	extends SecurityHelper
{	
	static{
		// Registered once when the class loads, before any method asks for the provider by the
		// name "CryptixCrypto". Without it, every getInstance call below fails on the provider
		// lookup and ends up in a catch that wraps the error in RuntimeException.
		java.security.Security.addProvider(new CryptixCrypto());
	}
	
	public SecurityHelperCrypt(){		
	}
	
	/**
	 * Returns the encoded bytes of a fresh random Blowfish key. These bytes are the key argument
	 * that createSecureOutputStream and createSecureInputStream expect. "Blowfish", "BLOWFISH" and
	 * "blowfish" are all accepted, because the name is compared in lower case.
	 */
	public byte[] generateKey(String algorithm)
		throws NoSuchAlgorithmException
	{
		if(algorithm == null){
			throw (new NoSuchAlgorithmException("algorithm == null"));
		}
		if(!algorithm.toLowerCase().equals("blowfish")){
			throw (new NoSuchAlgorithmException("Algorithm " + algorithm + " isn't supported"));
		}
		
		try{
			KeyGenerator kg = KeyGenerator.getInstance("Blowfish", "CryptixCrypto");
			// 128 is the key size in bits, so 16 bytes of key material.
			kg.init(128, new SecureRandom());
			
			return kg.generateKey().getEncoded();			
		}
		catch(NoSuchAlgorithmException e){
			// Rethrown unchanged so callers still see the checked type. Any other failure, such as
			// a missing provider, becomes a RuntimeException.
			throw(e);
		}
		catch(Exception e){
			throw (new RuntimeException("it wasn't possible to get hash: " + e));
		}
	}	
	
	/**
	 * Creates an RSA pair and returns both halves already serialised by storeAsymmetricKey. The
	 * private bytes go first into KeysHolder, then the public bytes.
	 */
	public KeysHolder generateKeys(String algorithm)
		throws NoSuchAlgorithmException
	{
		if(algorithm == null){
			throw (new NoSuchAlgorithmException("algorithm == null"));
		}
		if(!algorithm.toLowerCase().equals("rsa")){
			throw (new NoSuchAlgorithmException("Algorithm " + algorithm + " isn't supported"));
		}
		try{
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "CryptixCrypto");
			// Sets a 2048-bit modulus.
			kpg.initialize(2048);
			KeyPair keys = kpg.generateKeyPair();
			
			// The private key is stored with isPrivate true, so it must be a CRT key or
			// storeAsymmetricKey throws.
			return(new KeysHolder(storeAsymmetricKey(keys.getPrivate(), true, "rsa"), 
								  storeAsymmetricKey(keys.getPublic(), false, "rsa")));
		}
		catch(NoSuchAlgorithmException e){
			throw(e);
		}
		catch(Exception e){
			throw (new RuntimeException("it wasn't possible to get hash: " + e));
		}
	}

	/**
	 * Maps "sha" (any case) to the provider's "SHA" digest and "md5" to "MD5", and hashes the
	 * whole array in one update.
	 */
	public byte[] getHash(byte[] data, String algorithm)
		throws NoSuchAlgorithmException
	{
        if(algorithm == null){
			throw (new NoSuchAlgorithmException("algorithm == null"));
		}

		if(!algorithm.toLowerCase().equals("sha") && 
		   !algorithm.toLowerCase().equals("md5")) {
			throw (new NoSuchAlgorithmException("Algorithm " + algorithm + " isn't supported"));
		}				

		try{
			// The check above leaves only two possible names, so one of the branches below always
			// replaces this empty value.
			String alg = "";
			if(algorithm.toLowerCase().equals("sha")) {
			    alg = "SHA";
			} else if(algorithm.toLowerCase().equals("md5")){
			    alg = "MD5";
			} 
			MessageDigest md = MessageDigest.getInstance(alg, "CryptixCrypto");
			// The digest is computed over the whole array in one call, so its length makes no
			// difference to how it is processed.
			md.update(data);
			
			return md.digest();
		} 
		catch(NoSuchAlgorithmException e){
			// fall back to instantiating the provider's implementation of the requested digest directly
            try {
			    // Fallback for when the provider lookup fails. It loads the digest class directly
			    // from the provider's md package ("sha" loads SHA1, "md5" loads MD5) and uses it
			    // as a MessageDigest. Any failure here, such as a missing class or a failed cast,
			    // is ignored so that the original exception is rethrown.
			    Class mdClass = Class.forName("org.elvelia.security.ccjce.cryptix.jce.provider.md." + (algorithm.toLowerCase().equals("sha") ? "SHA1" : "MD5"));
			    MessageDigest md = (MessageDigest)mdClass.newInstance();
			    md.update(data);
			    return md.digest();
            } catch(Throwable t) {}
			throw(e);
		}
		catch(Exception e){
			throw (new RuntimeException("it wasn't possible to get hash: " + e));
		}
	}
    	
	/**
	 * Same algorithm mapping as the array version, but it feeds the stream in 4096-byte chunks.
	 * There is no direct-class fallback, and the stream is left open, positioned where reading
	 * stopped.
	 */
	public byte[] getHash(InputStream is, String algorithm)
		throws NoSuchAlgorithmException
	{
        if(algorithm == null){
			throw (new NoSuchAlgorithmException("algorithm == null"));
		}

		if(!algorithm.toLowerCase().equals("sha") && 
		   !algorithm.toLowerCase().equals("md5")) {
			throw (new NoSuchAlgorithmException("Algorithm " + algorithm + " isn't supported"));
		}				

		try{
			String alg = "";
			if(algorithm.toLowerCase().equals("sha")) {
			    alg = "SHA";
			} else if(algorithm.toLowerCase().equals("md5")){
			    alg = "MD5";
			} 

			MessageDigest md = MessageDigest.getInstance(alg, "CryptixCrypto");
			int rb = 0;
			byte[] buffer = new byte[4096];
			// Stops as soon as read returns zero or -1, so everything read before that point is
			// hashed.
			while( (rb = is.read(buffer, 0, buffer.length)) > 0){
				md.update(buffer, 0, rb);
			}			
			return md.digest();
		}
		catch(NoSuchAlgorithmException e){
			throw(e);
		}
		catch(Exception e){
			throw (new RuntimeException("it wasn't possible to get hash: " + e));
		}
	}

	/**
	 * Wraps os so that bytes written to it are Blowfish-encrypted with the given raw key bytes.
	 * Data written here can only be read back through createSecureInputStream with the same key
	 * bytes, because both sides build the identical transformation.
	 */
	public OutputStream createSecureOutputStream(OutputStream os, byte[] key, String algorithm)
		throws NoSuchAlgorithmException
	{
		if(algorithm == null){
			throw (new NoSuchAlgorithmException("algorithm == null"));
		}
		if(!algorithm.toLowerCase().equals("blowfish")){
			throw (new NoSuchAlgorithmException("Algorithm " + algorithm + " isn't supported"));
		}
		
		try{			
			// The raw key bytes are used as given. Typically they come from generateKey.
			RawSecretKey sks = new RawSecretKey("Blowfish", key);
			
			// Uses ECB mode with PKCS#5 padding. This string must match the one in
			// createSecureInputStream.
			Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS#5", "CryptixCrypto");

			cipher.init(Cipher.ENCRYPT_MODE, sks);
			
			return (new CipherOutputStream(os, cipher));
		}
		catch(NoSuchAlgorithmException e){
			throw(e);
		}
		catch(Exception e){
			throw (new RuntimeException("it wasn't possible to create SecureOutputStream: " + e));
		}
	}
		
	/**
	 * Mirror of createSecureOutputStream: wraps is so that reads return Blowfish-decrypted bytes,
	 * using the same key bytes and transformation.
	 */
	public InputStream createSecureInputStream(InputStream is, byte[] key, String algorithm)
		throws NoSuchAlgorithmException
	{
		if(algorithm == null){
			throw (new NoSuchAlgorithmException("algorithm == null"));
		}
		if(!algorithm.toLowerCase().equals("blowfish")){
			throw (new NoSuchAlgorithmException("Algorithm " + algorithm + " isn't supported"));
		}
		
		try{		
			RawSecretKey sks = new RawSecretKey("Blowfish", key);

			Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS#5", "CryptixCrypto");

			cipher.init(Cipher.DECRYPT_MODE, sks);
			
			return (new CipherInputStream(is, cipher));
		}
		catch(NoSuchAlgorithmException e){
			throw(e);
		}
		catch(Exception e){
			throw (new RuntimeException("it wasn't possible to create SecureInputStream: " + e));
		}
	}

	/**
	 * Signs data with MD5/RSA/PKCS#1 using private-key bytes in the layout storeAsymmetricKey
	 * writes. Only "rsa" and "md5" are accepted. If the decoded key is not a PrivateKey, the
	 * signing block is skipped and null is returned.
	 */
	public byte[] createSignature(byte[] data, byte[] key, String digestType, String encryptionType)
		throws NoSuchAlgorithmException
	{
		if(encryptionType == null){
			throw (new NoSuchAlgorithmException("encryptionType == null"));
		}
		if(digestType == null){
			throw (new NoSuchAlgorithmException("algdigestType == null"));
		}
		if(!encryptionType.toLowerCase().equals("rsa")) {
			throw (new NoSuchAlgorithmException("Encryption type " + encryptionType + " isn't supported"));
		}
		if(!digestType.toLowerCase().equals("md5")) {
			throw (new NoSuchAlgorithmException("Digest type " + digestType + " isn't supported"));
		}

		byte[] retValue = null;
		try{
			Signature sgn = Signature.getInstance("MD5/RSA/PKCS#1", "CryptixCrypto");				
						
			// true selects the private layout: the whole byte array goes to the CRT key reader.
			Key restoredKey = restoreAsymmetricKey(key, true, "rsa");
			if(restoredKey instanceof PrivateKey){						
				PrivateKey cryptprkey = (PrivateKey)restoredKey;
				sgn.initSign(cryptprkey);
				sgn.update(data);
				retValue = sgn.sign();
			}
			return retValue;
		}
		catch(Exception e){
			throw (new RuntimeException("it wasn't possible to sign data: " + e));
		}
	}
	
	/**
	 * Stream form of createSignature. The signature covers every byte read until read returns zero
	 * or -1, in 4096-byte chunks.
	 */
	public byte[] createSignature(InputStream is, byte[] key, String digestType, String encryptionType)
		throws NoSuchAlgorithmException
	{
		if(encryptionType == null){
			throw (new NoSuchAlgorithmException("encryptionType == null"));
		}
		if(digestType == null){
			throw (new NoSuchAlgorithmException("algdigestType == null"));
		}
		if(!encryptionType.toLowerCase().equals("rsa")) {
			throw (new NoSuchAlgorithmException("Encryption type " + encryptionType + " isn't supported"));
		}
		if(!digestType.toLowerCase().equals("md5")) {
			throw (new NoSuchAlgorithmException("Digest type " + digestType + " isn't supported"));
		}

		byte[] retValue = null;
		try{
			Signature sgn = Signature.getInstance("MD5/RSA/PKCS#1", "CryptixCrypto");				
			
			Key restoredKey = restoreAsymmetricKey(key, true, "rsa");
			if(restoredKey instanceof PrivateKey){						
				PrivateKey cryptprkey = (PrivateKey)restoredKey;
				sgn.initSign(cryptprkey);
				
				int rb = 0;
				byte[] buffer = new byte[4096];
				// Each chunk is passed on with its actual length rb, so a short final read does
				// not add stale buffer bytes.
				while( (rb = is.read(buffer, 0, buffer.length)) > 0){
					sgn.update(buffer, 0, rb);
				}			
								
				retValue = sgn.sign();
			}
			return retValue;
		}
		catch(Exception e){
			throw (new RuntimeException("it wasn't possible to sign data: " + e));
		}
	}
	
	/**
	 * Checks signature against data with the public-key bytes from storeAsymmetricKey. It returns
	 * false both when the signature does not match and when the decoded key is not a PublicKey.
	 * Errors inside, including malformed key bytes, become RuntimeException.
	 */
	public boolean verifySignature(byte[] data, byte[] signature, byte[] key, String digestType, String encryptionType)
		throws NoSuchAlgorithmException
	{
		if(encryptionType == null){
			throw (new NoSuchAlgorithmException("encryptionType == null"));
		}
		if(digestType == null){
			throw (new NoSuchAlgorithmException("algdigestType == null"));
		}
		if(!encryptionType.toLowerCase().equals("rsa")) {
			throw (new NoSuchAlgorithmException("Encryption type " + encryptionType + " isn't supported"));
		}
		if(!digestType.toLowerCase().equals("md5")) {
			throw (new NoSuchAlgorithmException("Digest type " + digestType + " isn't supported"));
		}

		boolean retValue = false;
		try{
			Signature vsgn = Signature.getInstance("MD5/RSA/PKCS#1", "CryptixCrypto");
						
			// false selects the public layout: modulus followed by public exponent.
			Key restoredKey = restoreAsymmetricKey(key, false, "rsa");
			if(restoredKey instanceof PublicKey){
				PublicKey cryptpubkey = (PublicKey)restoredKey;
				vsgn.initVerify(cryptpubkey); 				
				vsgn.update(data);
				retValue = vsgn.verify(signature);
			}

			return retValue;
		}
		catch(Exception e){
			throw (new RuntimeException("it wasn't possible to verify data: " + e));
		}
	}
	
	/**
	 * Stream form of verifySignature. The data must be fed in the same byte order that was signed,
	 * so the stream should be at the same start position the signer used.
	 */
	public boolean verifySignature(InputStream is, byte[] signature, byte[] key, String digestType, String encryptionType)
		throws NoSuchAlgorithmException
	{
		if(encryptionType == null){
			throw (new NoSuchAlgorithmException("encryptionType == null"));
		}
		if(digestType == null){
			throw (new NoSuchAlgorithmException("algdigestType == null"));
		}
		if(!encryptionType.toLowerCase().equals("rsa")) {
			throw (new NoSuchAlgorithmException("Encryption type " + encryptionType + " isn't supported"));
		}
		
		if(!digestType.toLowerCase().equals("md5")) {
			throw (new NoSuchAlgorithmException("Digest type " + digestType + " isn't supported"));
		}

		boolean retValue = false;
		try{
			Signature vsgn = Signature.getInstance("MD5/RSA/PKCS#1", "CryptixCrypto");
						
			Key restoredKey = restoreAsymmetricKey(key, false, "rsa");
			if(restoredKey instanceof PublicKey){
				vsgn.initVerify((PublicKey)restoredKey); 				
				
				int rb = 0;
				byte[] buffer = new byte[4096];
				// Reads until read returns zero or -1, and only the rb bytes actually read go into
				// the verifier.
				while( (rb = is.read(buffer, 0, buffer.length)) > 0){
					vsgn.update(buffer, 0, rb);
				}									
				
				retValue = vsgn.verify(signature);
			}

			return retValue;
		}
		catch(Exception e){
			throw (new RuntimeException("it wasn't possible to verify data: " + e));
		}
	}
	
	// --------------------- protected methods --------------------------------

	protected Key restoreAsymmetricKey(byte[] data, boolean isPrivate, String algorithm)	
		throws NoSuchAlgorithmException, IOException
	{
		// Turns bytes written by storeAsymmetricKey back into an RSA key object. Only "rsa" is
		// accepted.
		if(algorithm == null){
			throw (new NoSuchAlgorithmException("algorithm == null"));
		}
		if(!algorithm.toLowerCase().equals("rsa")){
			throw (new NoSuchAlgorithmException("Algorithm " + algorithm + " isn't supported"));
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(data);		

		// The private form is handed whole to RSAPrivateCrtKeyCryptix, which reads its values from
		// the stream itself.
		if(isPrivate){
			return (new RSAPrivateCrtKeyCryptix(bais));
		}
		else{
			// Reads the public values in the same order storeAsymmetricKey writes them: modulus
			// first, then exponent. Swapping these two lines would build the wrong key.
			BigInteger modulus = fromStream(bais);
			BigInteger exp = fromStream(bais);
			return (new RSAPublicKeyImpl(modulus, exp));
		}
	}
	
	/**
	 * Serialises an RSA key as a sequence of values written with toStream into one byte array. The
	 * public form is modulus then public exponent. The private form adds the private exponent, the
	 * primes, the prime exponents and the CRT coefficient, in the order shown. Another key type
	 * with the matching flag raises RuntimeException.
	 */
	protected byte[] storeAsymmetricKey(Key key, boolean isPrivate, String algorithm)					   
		throws NoSuchAlgorithmException, IOException
	{
		if(algorithm == null){
			throw (new NoSuchAlgorithmException("algorithm == null"));
		}
		if(!algorithm.toLowerCase().equals("rsa")){
			throw(new NoSuchAlgorithmException("Algorithm " + algorithm + " isn't supported"));
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if(isPrivate){
			// Only CRT keys carry every value needed for the eight-value private layout, so other
			// private keys are rejected.
			if(key instanceof RSAPrivateCrtKey){
				RSAPrivateCrtKey rsaPrivate = (RSAPrivateCrtKey)key;
				// write modulus
				toStream(rsaPrivate.getModulus(), baos);
				// ok, write publicExponent 
				toStream(rsaPrivate.getPublicExponent(), baos);
				// write privateExponent 
				toStream(rsaPrivate.getPrivateExponent(), baos);
				// write primeP
				toStream(rsaPrivate.getPrimeP(), baos);
				// write primeQ
				toStream(rsaPrivate.getPrimeQ(), baos);
				// write primeExponentP
				toStream(rsaPrivate.getPrimeExponentP(), baos);
				// write primeExponentQ
				toStream(rsaPrivate.getPrimeExponentQ(), baos);
				// write crtCoef
				toStream(rsaPrivate.getCrtCoefficient(), baos);
			}
			else{
				throw(new RuntimeException("Parameter key should be instance of the org.elvelia.security.ccjce.ccjava.security.interfaces.RSAPrivateCrtKey"));
			}

		}
		else{
			// Any RSAPublicKey is accepted, because only its modulus and exponent are written.
			if(key instanceof RSAPublicKey){
				RSAPublicKey rsaPublic = (RSAPublicKey)key;
				// write modulus
				toStream(rsaPublic.getModulus(), baos);
				// ok, write publicExponent 
				toStream(rsaPublic.getPublicExponent(), baos);
			}
			else{
				throw(new RuntimeException("Parameter key should be instance of the org.elvelia.security.ccjce.ccjava.security.interfaces.RSAPublicKey"));
			}
		}
		// Neither call changes the buffered bytes, so toByteArray still returns everything written
		// above.
		baos.flush();
		baos.close();
		return baos.toByteArray();
	}
}
