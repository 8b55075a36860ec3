/*
 * Checks the fixed fixtures and helper methods of ExamineSecurityCryptix. The stored password hash
 * and the password-wrapped keys must unwrap to usable keys, and main must print its success lines.
 * Each helper must round-trip its own output.
 */
package org.elvelia.security.test;

import static org.elvelia.security.test.ExamineSecurityCryptix.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.elvelia.security.KeysHolder;
import org.elvelia.security.SecurityHelper;
import org.elvelia.security.ccjce.cryptix.jce.provider.rsa.RSAPublicKeyCryptix;
import org.junit.jupiter.api.Test;

public class ExamineSecurityCryptixTest
{
	@Test
	public void wrappedKeysComeBackWhole () throws Exception
	{
		// The password bytes are the Blowfish key that unwraps both the stored Blowfish key, 56
		// bytes once decoded, and the private key.
		byte[] password = user_password.getBytes ();
		assertTrue (isHashesEqual (getSHAHashCryptix (password), hash_user_password));
		byte[] blowfishKey = base64Decrypt (base64_user_blowfish_key);
		assertEquals (56, blowfishKey.length);
		assertArrayEquals (blowfishKey, blowfishDecryptCryptix (
		        base64Decrypt (base64_user_encrypted_blowfish_key), password));

		byte[] privateKey = blowfishDecryptCryptix (
		        base64Decrypt (base64_user_encrypted_private_key), password);
		byte[] publicKey = base64Decrypt (base64_user_public_key);
		SecurityHelper sh = SecurityHelper.getInstance ("cryptix");
		byte[] bytes = data.getBytes ();
		// The unwrapped private key and the stored public key must form a working pair.
		byte[] sig = sh.createSignature (bytes, privateKey, "md5", "rsa");
		assertTrue (sh.verifySignature (bytes, sig, publicKey, "md5", "rsa"));
	}

	@Test
	public void mainSignsAndVerifies ()
	{
		// System.out is swapped for a buffer and restored in finally, so a failing main does not
		// leave later output going into it.
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream ();
		System.setOut (new PrintStream (captured, true));
		try {
			main (new String[0]);
		}
		finally {
			System.setOut (out);
		}
		String text = captured.toString ();
		assertTrue (text.contains ("blowfish keys are equal"), text);
		assertTrue (text.contains ("Cryptix VERIFY <<<<true>>>>"), text);
	}

	@Test
	public void helpers () throws Exception
	{
		assertEquals ("A9993E364706816ABA3E25717850C26C9CD0D89D",
		        SecurityHelper.bytesToHexString (getSHAHashCryptix ("abc".getBytes ())));
		KeysHolder keys = generateRSAKeysCryptix ();
		assertEquals (2048, new RSAPublicKeyCryptix (new ByteArrayInputStream (
		        keys.getPublicKey ())).getModulus ().bitLength ());
		byte[] key = generateBlowfishKeyCryptix ();
		byte[] enc = blowfishEncryptCryptix (keys.getPrivateKey (), key);
		assertEquals (0, enc.length % 8);
		assertArrayEquals (keys.getPrivateKey (), blowfishDecryptCryptix (enc, key));
		// Decrypting with an empty key gives null rather than an exception.
		assertNull (blowfishDecryptCryptix (enc, new byte[0]));
		byte[] b64 = base64Encrypt (keys.getPublicKey ());
		// Unlike SecurityHelper.base64Encode, this encoder breaks lines. Input of an impossible
		// length decodes to null.
		assertTrue (new String (b64).contains ("\n"));
		assertArrayEquals (keys.getPublicKey (), base64Decrypt (b64));
		assertNull (base64Decrypt ("YWJjZ".getBytes ()));
		assertFalse (isHashesEqual (key, null));
		assertFalse (isHashesEqual (key, generateBlowfishKeyCryptix ()));
	}
}
