/*
 * Drives SecurityHelper backends through one password-protected key workflow and prints each
 * check's outcome. main gets the default helper, a "cryptix" one (any failure leaves it null) and
 * a "java" one, runs test on each non-null helper, and then mixedtest when both exist. In
 * mixedtest, keys, ciphertext and signature made by one helper are decrypted and verified by the
 * other. Both methods overwrite the same static fields, so each run replaces the previous run's
 * keys.
 */
package org.elvelia.security.test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import org.elvelia.security.KeysHolder;
import org.elvelia.security.SecurityHelper;

public class TestSecurity
{

	static String data = "[bash alex:/System/Library/Frameworks/JavaVM.framework/Home/lib/security]";
    static String user_password = "mypassword";
    /**
     * The entered name and password alias the stored ones, so authentication passes; changing them
     * exercises the failure path.
     */
    static String enterPassword = user_password;
    static String user_name = "jdoe";
    static String enterName = user_name;
	/**
	 * Shared by test and mixedtest and rewritten at the start of each call, never reset between
	 * runs.
	 */
	static byte[] hash_user_password = null;
	static byte[] user_private_key = null;
	static byte[] user_public_key = null;
	static byte[] user_blowfish_key = null;

	static byte[] user_encrypted_private_key = null;
	static byte[] user_encrypted_blowfish_key = null;

    public static void main(String[] args)
    {
    	System.out.println("Default SecurityHelper "+SecurityHelper.getInstance());
    	SecurityHelper cryptHelp = null;
    	SecurityHelper javaHelp = null;

    	try
    	{
    		// Catching Throwable also absorbs Errors, leaving cryptHelp null so its tests are
    		// skipped.
    		cryptHelp = SecurityHelper.getInstance("cryptix");
    	}catch(Throwable t){}
    	// Not guarded, so an exception here propagates out of main.
    	javaHelp = SecurityHelper.getInstance("java");
    	
        System.out.println("cryptHelp TEST "+cryptHelp);
        if(cryptHelp != null) test(cryptHelp);
        System.out.println("javaHelp TEST "+javaHelp);
        if(javaHelp != null) test(javaHelp);
        if(javaHelp != null && cryptHelp != null)
        {
        	System.out.println("mixed test");
        	mixedtest(cryptHelp, javaHelp);
        }
	}

    public static void test(SecurityHelper sh)
    {
    	// The hashed credential is password followed by user name, while the key-encrypting key
    	// below is the password alone.
    	byte[] user_password_bytes = (user_password+user_name).getBytes();
    	try
    	{
			hash_user_password = sh.getHash(user_password_bytes, "sha");
			System.out.println(SecurityHelper.bytesToHexString(hash_user_password));
			KeysHolder keys = sh.generateKeys("rsa");
			user_private_key = keys.getPrivateKey();
			user_public_key = keys.getPublicKey();
			user_blowfish_key = sh.generateKey("blowfish");
			user_encrypted_blowfish_key = sh.encryptWithSymmetricKey(user_blowfish_key, user_password.getBytes(), "blowfish");
			user_encrypted_private_key = sh.encryptWithSymmetricKey(user_private_key, user_password.getBytes(), "blowfish");
			
			byte[] b64_user_encrypted_blowfish_key = SecurityHelper.base64Encode(user_encrypted_blowfish_key);
			byte[] b64_user_encrypted_private_key = SecurityHelper.base64Encode(user_encrypted_private_key);
			// Each value is printed only if its base64 round trip returns identical bytes.
			if(SecurityHelper.isByteArraysEqual(user_encrypted_blowfish_key, SecurityHelper.base64Decode(b64_user_encrypted_blowfish_key)))
			System.out.println("user_encrypted_blowfish_key \n"+new String(b64_user_encrypted_blowfish_key));
			if(SecurityHelper.isByteArraysEqual(user_encrypted_private_key, SecurityHelper.base64Decode(b64_user_encrypted_private_key)))
			System.out.println("user_encrypted_private_key \n"+new String(b64_user_encrypted_private_key));
			
			System.out.println("user_public_key \n"+new String(SecurityHelper.base64Encode(user_public_key)));
			
	        // Must concatenate in the same order as the stored hash, or the comparison below
	        // fails.
	        byte[] hash = sh.getHash((enterPassword+enterName).getBytes(), "sha");
			if(!SecurityHelper.isByteArraysEqual(hash, hash_user_password))
			{
				System.out.println("Authentication is failed");
				// Returning here also skips the "TEST FINISHED" line.
				return;
			}

			//decrypt the stored keys with the password
			user_password_bytes = user_password.getBytes();
			byte[] user_decrypted_blowfish_key = sh.decryptWithSymmetricKey(user_encrypted_blowfish_key, user_password_bytes, "blowfish");
			byte[] user_decrypted_private_key = sh.decryptWithSymmetricKey(user_encrypted_private_key, user_password_bytes, "blowfish");
			if(SecurityHelper.isByteArraysEqual(user_blowfish_key, user_decrypted_blowfish_key))
			System.out.println("blowfish keys are equal");
			if(SecurityHelper.isByteArraysEqual(user_private_key, user_decrypted_private_key))
			System.out.println("private keys are equal");

			//create cipher stream
			ByteArrayInputStream bais = new ByteArrayInputStream(data.getBytes());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Whatever the helper's stream writes passes through GZIP before reaching baos, which
			// is read only after cos is closed.
			OutputStream cos = sh.createSecureOutputStream(new GZIPOutputStream(baos), user_decrypted_blowfish_key, "blowfish");

			byte[] buffer = new byte[4096];
			int rl;
			while ((rl = bais.read(buffer, 0, buffer.length)) > 0) cos.write(buffer, 0, rl);
			cos.close();
			//extract all data into byte[]
			byte[] logDataEncrypted = baos.toByteArray();
			System.out.println("logDataEncrypted "+logDataEncrypted.length);
			//create signature of the data
			byte[] logDataSignature = sh.createSignature(logDataEncrypted, user_decrypted_private_key, "md5", "rsa");
			System.out.println("logDataSignature "+logDataSignature.length);

			//check the signature
			boolean verified = sh.verifySignature(logDataEncrypted, logDataSignature, user_public_key,  "md5", "rsa");
			System.out.println("TEST VERIFY <<<<"+verified+">>>>");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.err.println("test "+e);
		}
		System.out.println("TEST FINISHED");
    }

    /**
     * Cross-backend check: csh makes the hash, keys, ciphertext and signature, and jsh must
     * reproduce the hash, decrypt csh's ciphertext and accept csh's signature. Both hashes here
     * cover the password alone, unlike test.
     */
    public static void mixedtest(SecurityHelper csh, SecurityHelper jsh)
    {
    	byte[] user_password_bytes = user_password.getBytes();
    	try
    	{
			hash_user_password = csh.getHash(user_password.getBytes(), "sha");
			KeysHolder keys = csh.generateKeys("rsa");
			user_private_key = keys.getPrivateKey();
			user_public_key = keys.getPublicKey();
			user_blowfish_key = csh.generateKey("blowfish");
			user_encrypted_blowfish_key = csh.encryptWithSymmetricKey(user_blowfish_key, user_password.getBytes(), "blowfish");
			user_encrypted_private_key = csh.encryptWithSymmetricKey(user_private_key, user_password.getBytes(), "blowfish");
			
			// Matches only if both backends produce identical bytes for "sha" over the same input.
			byte[] hash = jsh.getHash(enterPassword.getBytes(), "sha");
			
			if(!SecurityHelper.isByteArraysEqual(hash, hash_user_password))
			{
				System.out.println("Authentication is failed");
				return;
			}

			//decrypt the stored keys with the password
			byte[] user_decrypted_blowfish_key = jsh.decryptWithSymmetricKey(user_encrypted_blowfish_key, user_password_bytes, "blowfish");
			byte[] user_decrypted_private_key = jsh.decryptWithSymmetricKey(user_encrypted_private_key, user_password_bytes, "blowfish");
			if(SecurityHelper.isByteArraysEqual(user_blowfish_key, user_decrypted_blowfish_key))
			System.out.println("blowfish keys are equal");
			if(SecurityHelper.isByteArraysEqual(user_private_key, user_decrypted_private_key))
			System.out.println("private keys are equal");

			//create cipher stream
			ByteArrayInputStream bais = new ByteArrayInputStream(data.getBytes());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			OutputStream cos = csh.createSecureOutputStream(new GZIPOutputStream(baos), user_decrypted_blowfish_key, "blowfish");

			byte[] buffer = new byte[4096];
			int rl;
			while ((rl = bais.read(buffer, 0, buffer.length)) > 0) cos.write(buffer, 0, rl);
			cos.close();
			//extract all data into byte[]
			byte[] logDataEncrypted = baos.toByteArray();
			System.out.println("logDataEncrypted "+logDataEncrypted.length);
			//create signature of the data
			byte[] logDataSignature = csh.createSignature(logDataEncrypted, user_decrypted_private_key, "md5", "rsa");
			System.out.println("logDataSignature "+logDataSignature.length);

			//check the signature
			boolean verified = jsh.verifySignature(logDataEncrypted, logDataSignature, user_public_key,  "md5", "rsa");
			System.out.println("TEST VERIFY <<<<"+verified+">>>>");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.err.println("test "+e);
		}
		System.out.println("TEST FINISHED");
    }
}
