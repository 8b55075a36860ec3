package org.elvelia.security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import org.elvelia.security.impl.SecurityHelperCrypt;
import org.elvelia.security.impl.SecurityHelperJava;

/**
 * Helper class that provides all needed operations on digests, signatures,
 * secret key algorithms, public/privat key algorithms and generation of any
 * required keys and certificates.
 */
public abstract class SecurityHelper
{
	/**
	 * They are the algorithms that are using to encrypt and decrypt data with
	 * secret key.
	 */
	public final static String BLOWFISH_ALGORITHM = "blowfish";

	/**
	 * Algorithms which can be used to identifying the public key encryption
	 * algorithm required to validate a signature
	 */
	public final static String RSA_ALGORITHM = "rsa";

	public final static String DSA_ALGORITHM = "dsa";

	public final static String MD5_ALGORITHM = "md5";

	public final static String SHA_ALGORITHM = "sha";

	/**
	 * Method generateKey.
	 * 
	 * @param keyAlgorithm
	 *            key agorithm identifier
	 * @return byte[]
	 */
	public abstract byte[] generateKey (String keyAlgorithm)
	        throws NoSuchAlgorithmException;

	/**
	 * Method generateKeys.
	 * 
	 * @param keyAlgorithm
	 *            key algorithm identifier
	 * @return KeysHolder
	 */
	public abstract KeysHolder generateKeys (String keyAlgorithm)
	        throws NoSuchAlgorithmException;

	/**
	 * Method getHash.
	 * 
	 * @param data
	 * @param algorithm
	 *            digest algorithm identifier
	 * @return byte[]
	 */
	public abstract byte[] getHash (byte[] data, String algorithm)
	        throws NoSuchAlgorithmException;

	/**
	 * Method getHash.
	 * 
	 * @param is
	 * @param algorithm
	 *            digest algorithm identifier
	 * @return byte[]
	 */
	public abstract byte[] getHash (InputStream is, String algorithm)
	        throws NoSuchAlgorithmException;

	/**
	 * Method encryptWithSymmetricKey.
	 * 
	 * @param data
	 * @param key
	 * @param keyAlgorithm
	 *            key algorithm identifier
	 * @return byte[]
	 */
	public byte[] encryptWithSymmetricKey (byte[] data, byte[] key,
	        String keyAlgorithm) throws NoSuchAlgorithmException
	{
		byte[] retValue = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream ();
			OutputStream cos = createSecureOutputStream (baos, key, keyAlgorithm);

			cos.write (data, 0, data.length);
			cos.flush ();
			// The secure stream is closed before baos is read so that any output it still buffers
			// is written. Reading baos earlier could miss the tail.
			cos.close ();

			retValue = baos.toByteArray ();
		}
		catch (NoSuchAlgorithmException e) {
			// NoSuchAlgorithmException passes through unchanged. Every other failure becomes a
			// RuntimeException that carries only the original's text.
			throw (e);
		}
		catch (Exception e) {
			throw (new RuntimeException ( "it wasn't possible to encrypt data: "
			        + e));
		}

		return retValue;
	}

	/**
	 * Method encryptWithSymmetricKey.
	 * 
	 * @param is
	 * @param key
	 * @param keyAlgorithm
	 *            key algorithm identifier
	 * @return byte[]
	 */
	public byte[] encryptWithSymmetricKey (InputStream is, byte[] key,
	        String keyAlgorithm) throws NoSuchAlgorithmException
	{

		byte[] retValue = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream ();
			OutputStream cos = createSecureOutputStream (baos, key, keyAlgorithm);

			int rb = 0;
			byte[] buffer = new byte[1024 * 4];
			// Reading stops when read returns 0 or -1. The caller's stream is left open and
			// remains the caller's to close.
			while ((rb = is.read (buffer, 0, buffer.length)) > 0)
				cos.write (buffer, 0, rb);
			cos.flush ();
			cos.close ();

			retValue = baos.toByteArray ();
		}
		catch (NoSuchAlgorithmException e) {
			throw (e);
		}
		catch (Exception e) {
			throw (new RuntimeException ( "it wasn't possible to encrypt data: "
			        + e));
		}

		return retValue;
	}

	/**
	 * Method decryptWithSymmetricKey.
	 * 
	 * @param data
	 * @param key
	 * @param keyAlgorithm
	 *            key algorihm identifier
	 * @return byte[]
	 */
	public byte[] decryptWithSymmetricKey (byte[] data, byte[] key,
	        String keyAlgorithm) throws NoSuchAlgorithmException
	{

		byte[] retValue = null;
		try {
			InputStream cis = createSecureInputStream ( new ByteArrayInputStream (
			        data), key, keyAlgorithm);

			ByteArrayOutputStream baos = new ByteArrayOutputStream ();
			byte[] buffer = new byte[1024 * 4];
			int rl = 0;
			// All decrypted bytes are collected until the secure stream returns 0 or -1.
			while ((rl = cis.read (buffer, 0, buffer.length)) > 0)
				baos.write (buffer, 0, rl);
			baos.close ();

			retValue = baos.toByteArray ();
		}
		catch (NoSuchAlgorithmException e) {
			throw (e);
		}
		catch (Exception e) {
			throw (new RuntimeException ( "it wasn't possible to decrypt data: "
			        + e));
		}

		return retValue;
	}

	/**
	 * Method decryptWithSymmetricKey.
	 * 
	 * @param is
	 * @param key
	 * @param keyAlgorithm
	 * @return byte[]
	 */
	public byte[] decryptWithSymmetricKey (InputStream is, byte[] key,
	        String keyAlgorithm) throws NoSuchAlgorithmException
	{

		byte[] retValue = null;
		try {
			// The caller's stream is wrapped and read to its end but is not closed here.
			InputStream cis = createSecureInputStream (is, key, keyAlgorithm);

			ByteArrayOutputStream baos = new ByteArrayOutputStream ();
			byte[] buffer = new byte[1024 * 4];
			int rl = 0;
			while ((rl = cis.read (buffer, 0, buffer.length)) > 0)
				baos.write (buffer, 0, rl);
			baos.close ();

			retValue = baos.toByteArray ();
		}
		catch (NoSuchAlgorithmException e) {
			throw (e);
		}
		catch (Exception e) {
			throw (new RuntimeException ( "it wasn't possible to decrypt data: "
			        + e));
		}

		return retValue;
	}

	public abstract OutputStream createSecureOutputStream (OutputStream os,
	        byte[] key, String keyAlgorithm) throws NoSuchAlgorithmException;

	public abstract InputStream createSecureInputStream (InputStream is,
	        byte[] key, String keyAlgorithm) throws NoSuchAlgorithmException;

	/**
	 * Method createSignature.
	 * 
	 * @param data
	 * @param key
	 * @param digestType
	 *            digest algorithm identifier
	 * @param encryptionType
	 *            key algorithm identifier
	 * @return byte[]
	 */
	public abstract byte[] createSignature (byte[] data, byte[] key,
	        String digestType, String encryptionType)
	        throws NoSuchAlgorithmException;

	/**
	 * Method createSignature.
	 * 
	 * @param is
	 * @param key
	 * @param digestType
	 *            digest algorithm identifier
	 * @param encryptionType
	 *            key algorithm identifier
	 * @return byte[]
	 */
	public abstract byte[] createSignature (InputStream is, byte[] key,
	        String digestType, String encryptionType)
	        throws NoSuchAlgorithmException;

	/**
	 * Method verifySignature.
	 * 
	 * @param data
	 * @param signatureData
	 * @param key
	 * @param digestType
	 *            digest algorithm identifier
	 * @param encryptionType
	 *            key algorithm identifier
	 * @return boolean
	 */
	public abstract boolean verifySignature (byte[] data, byte[] signatureData,
	        byte[] key, String digestType, String encryptionType)
	        throws NoSuchAlgorithmException;

	/**
	 * Method verifySignature.
	 * 
	 * @param is
	 * @param signatureData
	 * @param key
	 * @param digestType
	 *            digest algorithm identifier
	 * @param encryptionType
	 *            key algorithm identifier
	 * @return boolean
	 */
	public abstract boolean verifySignature (InputStream is,
	        byte[] signatureData, byte[] key, String digestType,
	        String encryptionType) throws NoSuchAlgorithmException;

	/**
	 * Method restoreAsymmetricKey.
	 * 
	 * @param keyData
	 * @param isPrivate
	 *            privat or public asymetric key
	 * @param keyAlgorithm
	 * @return Key
	 */
	protected abstract Key restoreAsymmetricKey (byte[] keyData,
	        boolean isPrivate, String keyAlgorithm)
	        throws NoSuchAlgorithmException, IOException;

	/**
	 * Method storeAsymmetricKey.
	 * 
	 * @param key
	 * @param isPrivate
	 *            privat or public asymetric key
	 * @param keyAlgorithm
	 * @return byte[]
	 */
	protected abstract byte[] storeAsymmetricKey (Key key, boolean isPrivate,
	        String keyAlgorithm) throws NoSuchAlgorithmException, IOException;

	/**
	 * This is an uppercase table indexed by nibble value 0 to 15.
	 */
	private final static char hexDigits[] = { '0', '1', '2', '3', '4', '5',
	        '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * Method bytesToHexString.
	 * @param data
	 * @return String
	 */
	public static String bytesToHexString (byte[] data)
	{
		char[] buf = new char[data.length * 2];
		int j = 0;
		for (int i = 0; i < data.length; i++) {
			// k is sign-extended, so both nibbles are masked with 0xF. For example, byte -1 gives
			// "FF". The output always has two uppercase digits per byte.
			int k = data[i];
			buf[j++] = hexDigits[(k >>> 4) & 0xF];
			buf[j++] = hexDigits[k & 0xF];
		}
		return new String (buf);
	}

	protected static int fromHex (char ch) throws IllegalArgumentException
	{
		if (ch >= '0' && ch <= '9')
			return (ch - '0');
		if (ch >= 'A' && ch <= 'F')
			return (ch - 'A' + 10);
		if (ch >= 'a' && ch <= 'f')
			return (ch - 'a' + 10);
		throw new IllegalArgumentException ("invalid hex digit '" + ch + "'");
	}

	public static byte[] hexStringToBytes (String str)
	        throws IllegalArgumentException
	{
		int n = str.length ();
		// An odd-length string ends with a single digit that becomes the low nibble of the last
		// byte, so "ABC" gives {0xAB, 0x0C}. Both letter cases are accepted, and any other
		// character makes fromHex throw IllegalArgumentException.
		byte[] retValue = new byte[(n + 1) / 2];
		int offset = 0;

		for (int i = 0; i < n;) {
			int bt = fromHex (str.charAt (i++));
			if (i < n) {
				bt = bt << 4;
				bt |= fromHex (str.charAt (i++));
			}

			retValue[offset++] = (byte) bt;
		}
		return retValue;
	}

	protected static byte[] clearEOL (byte[] data)
	{
		if (data == null)
			return data;

		// The MIME encoder splits its output into lines, so CR and LF are removed here to give one
		// unbroken line. Base64 output is ASCII, so the char cast and getBytes keep each byte
		// unchanged.
		StringBuffer sb = new StringBuffer ();
		for (int i = 0; i < data.length; i++) {
			if (data[i] == '\r' || data[i] == '\n')
				continue;
			sb.append ((char) data[i]);
		}

		return sb.toString ().getBytes ();
	}

	/**
	 * base64 the array of bytes
	 */
	public static byte[] base64Encode (byte[] data)
	{
		byte[] retValue = null;

		try {
			Base64.Encoder encoder = Base64.getMimeEncoder ();
			ByteArrayOutputStream baos = new ByteArrayOutputStream ();
			baos.write (encoder.encode (data));
			baos.flush ();
			baos.close ();

			retValue = clearEOL (baos.toByteArray ());
		}
		catch (Exception e) {
			// Encoding failures return null and are printed instead of thrown, so callers must
			// check for null.
			retValue = null;
			System.out.println ("base64Encrypt Exception " + e);
		}

		return retValue;
	}

	/**
	 * base64 decode the array of bytes
	 */
	public static byte[] base64Decode (byte[] base64)
	{
		byte[] retValue = null;

		try {
			Base64.Decoder decoder = Base64.getMimeDecoder ();
			retValue = decoder.decode (base64);
		}
		catch (Exception e) {
			// As with encoding, decode failures return null rather than an exception.
			retValue = null;
			System.out.println ("base64Decrypt Exception " + e);
		}

		return retValue;
	}

	public static SecurityHelper getInstance (String type)
	{
		// Type names are matched without regard to case. A null or unknown name returns null.
		if (type == null)
			return null;

		if (type.toLowerCase ().equals ("cryptix"))
			return new SecurityHelperCrypt ();

		if (type.toLowerCase ().equals ("java"))
			return new SecurityHelperJava ();

		return null;
	}

	public static SecurityHelper getInstance ()
	{
		SecurityHelper sh = null;
		// Any Throwable, including Errors, raised while creating the Java helper is ignored, and
		// the cryptix helper is used instead.
		try {
			sh = getInstance ("java");
		}
		catch (Throwable t) {
		}

		if (sh != null)
			return sh;

		return getInstance ("cryptix");
	}

	protected static BigInteger fromStream (InputStream is) throws IOException
	{
		// The first two bytes are a big-endian bit count, which is rounded up to whole bytes. For
		// example, 1023 bits means 128 bytes follow. The magnitude is always read as non-negative.
		// A stream that ends early throws EOFException.
		DataInputStream dis = new DataInputStream (is);
		int bits = dis.readUnsignedShort ();
		byte[] b = new byte[(bits + 7) / 8];
		dis.readFully (b);

		return new BigInteger (1, b);
	}

	protected static void toStream (BigInteger x, OutputStream os)
	        throws IOException
	{
		// The format is a two-byte big-endian bit length followed by the magnitude, and fromStream
		// reads it back. The bit length must fit in 16 bits. For example, a 1024-bit value writes
		// 0x04 0x00 and then 128 bytes.
		int bits = x.bitLength ();
		os.write (bits >>> 8);
		os.write (bits & 0xFF);
		os.write (getMagnitude (x));
	}

  /**
   * Method getMagnitude.
   * @param x
   * @return byte[]
   */
  protected static byte[] getMagnitude(BigInteger x)
  {
      // toByteArray is big-endian two's complement and may start with a 0x00 sign byte. The loop
      // drops leading zero bytes but stops at the last byte, so zero stays as {0x00}. For example,
      // 255 gives {0x00, 0xFF}, which becomes {0xFF}.
      byte[] y = x.toByteArray();
      int i;
      for (i = 0; i < y.length; i++)
      {
          if ( y[i] == 0 )
          {
              if ( i == (y.length - 1) )
                  break;
          }
          else
              break;
      }

      byte[] result = new byte[y.length - i];

    System.arraycopy(y, i, result, 0, y.length - i);

    return result;
  }

	public static boolean isByteArraysEqual (byte[] h1, byte[] h2)
	{
		// The same reference, including both null, counts as equal. A single null never does.
		// Otherwise lengths and then bytes are compared, stopping at the first difference.
		if (h1 == h2)
			return true;

		if (h1 == null || h2 == null)
			return false;

		if (h1.length != h2.length)
			return false;

		for (int i = 0; i < h1.length; i++)
			if (h1[i] != h2[i])
				return false;

		return true;
	}

}
