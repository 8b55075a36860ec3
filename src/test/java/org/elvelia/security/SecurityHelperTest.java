/*
 * Runs each SecurityHelper operation against both back ends, "java" and "cryptix", and then checks
 * that the java side reads and reproduces the cryptix side's output. Each test gets its helper
 * from getInstance by name. It feeds the same input as a byte array and as a stream, and requires
 * identical results. The static hex, Base64 and byte comparison helpers are tested without a back
 * end.
 */
package org.elvelia.security;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

import org.elvelia.security.impl.SecurityHelperCrypt;
import org.elvelia.security.impl.SecurityHelperJava;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

public class SecurityHelperTest
{
	private static final byte[] ABC = "abc".getBytes ();

	/**
	 * The pattern bytes are (byte)(i * 31), which keeps the low eight bits. The length, 10000, is
	 * a whole number of eight-byte blocks, and the padding check below depends on that.
	 */
	private static final byte[] DATA = new byte[10000];
	static {
		for (int i = 0; i < DATA.length; i++)
			DATA[i] = (byte) (i * 31);
	}

	@Test
	public void getInstanceChoosesByName ()
	{
		// Back end names are matched ignoring case. An unknown name or null gives null rather than
		// an exception, and the no-argument form picks the java back end.
		assertTrue (SecurityHelper.getInstance ("JaVa") instanceof SecurityHelperJava);
		assertTrue (SecurityHelper.getInstance ("CRYPTIX") instanceof SecurityHelperCrypt);
		assertNull (SecurityHelper.getInstance ("bouncy"));
		assertNull (SecurityHelper.getInstance (null));
		assertTrue (SecurityHelper.getInstance () instanceof SecurityHelperJava);
	}

	@ParameterizedTest
	@ValueSource(strings = { "java", "cryptix" })
	public void blowfishKey (String type) throws Exception
	{
		SecurityHelper sh = SecurityHelper.getInstance (type);
		// Both back ends make 16-byte Blowfish keys and refuse an unsupported algorithm with
		// NoSuchAlgorithmException.
		assertEquals (16, sh.generateKey ("Blowfish").length);
		assertThrows (NoSuchAlgorithmException.class, () -> sh.generateKey ("des"));
	}

	@ParameterizedTest
	@ValueSource(strings = { "java", "cryptix" })
	public void rsaKeysAreInStreamFormat (String type) throws Exception
	{
		KeysHolder keys = SecurityHelper.getInstance (type).generateKeys ("rsa");
		InputStream pub = new ByteArrayInputStream (keys.getPublicKey ());
		// The public key holds two length-prefixed values read back by fromStream: the modulus,
		// then the exponent 65537, with nothing after them.
		BigInteger modulus = SecurityHelper.fromStream (pub);
		assertEquals (BigInteger.valueOf (65537), SecurityHelper.fromStream (pub));
		assertEquals (-1, pub.read ());

		InputStream prv = new ByteArrayInputStream (keys.getPrivateKey ());
		BigInteger[] v = new BigInteger[8];
		for (int i = 0; i < v.length; i++)
			v[i] = SecurityHelper.fromStream (prv);
		assertEquals (-1, prv.read ());
		// The eight private values must follow the CRT layout. v[0] is the modulus and v[3] times
		// v[4] equals it. v[5] is v[2] reduced mod v[3] - 1, and v[7] is the inverse of v[4]
		// modulo v[3].
		assertEquals (2048, modulus.bitLength ());
		assertEquals (modulus, v[0]);
		assertEquals (modulus, v[3].multiply (v[4]));
		assertEquals (v[5], v[2].mod (v[3].subtract (BigInteger.ONE)));
		assertEquals (BigInteger.ONE, v[7].multiply (v[4]).mod (v[3]));
	}

	@ParameterizedTest
	@ValueSource(strings = { "java", "cryptix" })
	public void hashes (String type) throws Exception
	{
		SecurityHelper sh = SecurityHelper.getInstance (type);
		// These are the well-known SHA-1 and MD5 digests of "abc", in the upper-case form that
		// bytesToHexString writes. Algorithm names are matched ignoring case.
		String sha = "A9993E364706816ABA3E25717850C26C9CD0D89D";
		String md5 = "900150983CD24FB0D6963F7D28E17F72";
		assertEquals (sha, SecurityHelper.bytesToHexString (sh.getHash (ABC, "SHA")));
		assertEquals (md5, SecurityHelper.bytesToHexString (sh.getHash (ABC, "md5")));
		assertEquals (sha, SecurityHelper.bytesToHexString (sh.getHash (
		        new ByteArrayInputStream (ABC), "sha")));
		assertEquals (md5, SecurityHelper.bytesToHexString (sh.getHash (
		        new ByteArrayInputStream (ABC), "MD5")));
		// SHA-256 is refused. A null algorithm gives NoSuchAlgorithmException rather than a
		// NullPointerException.
		assertThrows (NoSuchAlgorithmException.class, () -> sh.getHash (ABC, "sha256"));
		assertThrows (NoSuchAlgorithmException.class, () -> sh.getHash (
		        new ByteArrayInputStream (ABC), null));
	}

	@ParameterizedTest
	@ValueSource(strings = { "java", "cryptix" })
	public void symmetricEncryption (String type) throws Exception
	{
		SecurityHelper sh = SecurityHelper.getInstance (type);
		byte[] key = sh.generateKey ("blowfish");
		byte[] enc = sh.encryptWithSymmetricKey (DATA, key, "blowfish");
		// Padding always adds bytes: 10000 + 8 - 0 = 10008, so input already a multiple of 8 gains
		// a whole block. Input of 10001 bytes would also give 10008.
		assertEquals (DATA.length + 8 - DATA.length % 8, enc.length);
		// The byte and stream forms must produce the same output, so encryption with one key is
		// deterministic.
		assertArrayEquals (enc, sh.encryptWithSymmetricKey (
		        new ByteArrayInputStream (DATA), key, "blowfish"));
		assertArrayEquals (DATA, sh.decryptWithSymmetricKey (enc, key, "blowfish"));
		assertArrayEquals (DATA, sh.decryptWithSymmetricKey (
		        new ByteArrayInputStream (enc), key, "blowfish"));
		assertThrows (NoSuchAlgorithmException.class, () -> sh.encryptWithSymmetricKey (
		        DATA, key, "aes"));
	}

	@ParameterizedTest
	@ValueSource(strings = { "java", "cryptix" })
	public void secureStreams (String type) throws Exception
	{
		SecurityHelper sh = SecurityHelper.getInstance (type);
		// The password bytes serve directly as the key, 10 bytes here against the 16 that
		// generateKey makes.
		byte[] key = "mypassword".getBytes ();
		ByteArrayOutputStream baos = new ByteArrayOutputStream ();
		OutputStream os = sh.createSecureOutputStream (baos, key, "blowfish");
		// Two separate writes check that the stream carries cipher state across writes instead of
		// padding each write.
		os.write (DATA, 0, 5000);
		os.write (DATA, 5000, 5000);
		// Closing writes the final padded block, so the buffer is complete only after close.
		os.close ();
		InputStream is = sh.createSecureInputStream (new ByteArrayInputStream (
		        baos.toByteArray ()), key, "blowfish");
		assertArrayEquals (DATA, is.readAllBytes ());
		assertThrows (NoSuchAlgorithmException.class, () -> sh.createSecureInputStream (
		        new ByteArrayInputStream (DATA), key, null));
	}

	@ParameterizedTest
	@ValueSource(strings = { "java", "cryptix" })
	public void signatures (String type) throws Exception
	{
		SecurityHelper sh = SecurityHelper.getInstance (type);
		KeysHolder keys = sh.generateKeys ("rsa");
		// MD5 with RSA signing is deterministic, so the stream form must give the same bytes.
		// Names are matched ignoring case.
		byte[] sig = sh.createSignature (DATA, keys.getPrivateKey (), "md5", "rsa");
		assertArrayEquals (sig, sh.createSignature (new ByteArrayInputStream (DATA),
		        keys.getPrivateKey (), "MD5", "RSA"));
		assertTrue (sh.verifySignature (DATA, sig, keys.getPublicKey (), "md5", "rsa"));
		assertTrue (sh.verifySignature (new ByteArrayInputStream (DATA), sig,
		        keys.getPublicKey (), "md5", "rsa"));
		byte[] changed = DATA.clone ();
		changed[77] ^= 1;
		assertFalse (sh.verifySignature (changed, sig, keys.getPublicKey (), "md5", "rsa"));
		assertFalse (sh.verifySignature (new ByteArrayInputStream (changed), sig,
		        keys.getPublicKey (), "md5", "rsa"));
		assertThrows (NoSuchAlgorithmException.class, () -> sh.createSignature (DATA,
		        keys.getPrivateKey (), "sha", "rsa"));
		assertThrows (NoSuchAlgorithmException.class, () -> sh.verifySignature (DATA, sig,
		        keys.getPublicKey (), "md5", "dsa"));
	}

	@Test
	public void cryptixOutputIsReadByJava () throws Exception
	{
		SecurityHelper csh = SecurityHelper.getInstance ("cryptix");
		SecurityHelper jsh = SecurityHelper.getInstance ("java");
		// The private key must survive Blowfish encryption by the cryptix side and decryption by
		// the java side. The java side must verify the cryptix signature, and must reproduce it
		// byte for byte from the decrypted key.
		KeysHolder keys = csh.generateKeys ("rsa");
		byte[] key = csh.generateKey ("blowfish");
		byte[] enc = csh.encryptWithSymmetricKey (keys.getPrivateKey (), key, "blowfish");
		byte[] privateKey = jsh.decryptWithSymmetricKey (enc, key, "blowfish");
		assertArrayEquals (keys.getPrivateKey (), privateKey);
		byte[] sig = csh.createSignature (DATA, keys.getPrivateKey (), "md5", "rsa");
		assertTrue (jsh.verifySignature (DATA, sig, keys.getPublicKey (), "md5", "rsa"));
		assertArrayEquals (sig, jsh.createSignature (DATA, privateKey, "md5", "rsa"));
	}

	@Test
	public void hex ()
	{
		// Output is upper case and keeps leading zeros. Input may mix cases.
		byte[] bytes = { 0x00, 0x7F, (byte) 0x80, (byte) 0xFF, 0x0A };
		assertEquals ("007F80FF0A", SecurityHelper.bytesToHexString (bytes));
		assertArrayEquals (bytes, SecurityHelper.hexStringToBytes ("007f80Ff0A"));
		// An odd-length string keeps its last digit as a byte of its own: "ABC" gives 0xAB, then
		// 0x0C.
		assertArrayEquals (new byte[] { (byte) 0xAB, 0x0C },
		        SecurityHelper.hexStringToBytes ("ABC"));
		assertThrows (IllegalArgumentException.class,
		        () -> SecurityHelper.hexStringToBytes ("0G"));
	}

	@Test
	public void base64 ()
	{
		byte[] encoded = SecurityHelper.base64Encode (DATA);
		String text = new String (encoded);
		assertFalse (text.contains ("\n") || text.contains ("\r"));
		assertEquals ("YWJj", new String (SecurityHelper.base64Encode (ABC)));
		assertArrayEquals (DATA, SecurityHelper.base64Decode (encoded));
		// Encoding writes no line breaks. Decoding skips CR and LF, and input of an impossible
		// length, such as five characters, gives null instead of throwing.
		assertArrayEquals (ABC, SecurityHelper.base64Decode ("YW\r\nJj".getBytes ()));
		assertNull (SecurityHelper.base64Decode ("YWJjZ".getBytes ()));
	}

	@Test
	public void byteArraysEqual ()
	{
		// Two nulls count as equal and one null as unequal. Otherwise the lengths and every byte
		// must match.
		assertTrue (SecurityHelper.isByteArraysEqual (null, null));
		assertTrue (SecurityHelper.isByteArraysEqual (ABC, "abc".getBytes ()));
		assertFalse (SecurityHelper.isByteArraysEqual (ABC, null));
		assertFalse (SecurityHelper.isByteArraysEqual (ABC, "ab".getBytes ()));
		assertFalse (SecurityHelper.isByteArraysEqual (ABC, "abd".getBytes ()));
	}
}
